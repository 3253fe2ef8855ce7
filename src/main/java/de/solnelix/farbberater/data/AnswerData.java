package de.solnelix.farbberater.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
 * Questions and answers data
 */
public class AnswerData implements Serializable {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * target value
	 */
	private int target = -1;
	/**
	 * if answer requires brandlist
	 */
	private boolean isBrand = false;
	/**
	 * string of the answer
	 */
	private String answerString;
	/**
	 * list of selected brands
	 */
	private ArrayList<String> brandsList = new ArrayList<String>();

	/**
	 * @return if answer requires brandlist
	 */
	public boolean isBrand() {
		return isBrand;
	}

	/**
	 * @param isBrand
	 */
	public void setBrand(boolean isBrand) {
		this.isBrand = isBrand;
	}

	/**
	 * @return target value
	 */
	public int getTarget() {
		// Returns -1 until setTarget is called.
		return target;
	}

	/**
	 * @param target
	 */
	public void setTarget(int target) {
		this.target = target;
	}

	/**
	 * @return string of the answer
	 */
	public String getAnswerString() {
		// Never null: an unset or null answer reads as an empty string.
		return answerString == null ? "" : answerString;
	}

	/**
	 * @param answerString
	 */
	public void setAnswerString(String answerString) {
		this.answerString = answerString;
	}

	/**
	 * @return list of selected brands
	 */
	public ArrayList<String> getBrandsList() {
		// Returns the live list; changes through it affect this answer.
		return brandsList;
	}

	/**
	 * @param brand_data put the selected brand into the list
	 */
	public void setNewBrands(String brand_data) {
		// Appends without checking, so duplicates and null are kept.
		this.brandsList.add(brand_data);
	}
}
