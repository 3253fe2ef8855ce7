package de.solnelix.farbberater.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
 * Data for a brand
 */
public class BrandData implements Serializable {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * title of the brand
	 */
	protected String title;
	/**
	 * all colors list in the brand
	 */
	protected ArrayList<ColorData> list;

	/**
	 * constructor
	 */
	public BrandData (String title, ArrayList<ColorData> list) {
		// Goes through the setters, so subclass overrides run during construction.
		setTitle(title);
		setList(list);
	}

	/**
	 * @return title of the brand
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title of the brand
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return all colors list in the brand
	 */
	public ArrayList<ColorData> getList() {
		return list;
	}

	/**
	 * @param list 
	 */
	public void setList(ArrayList<ColorData> list) {
		// Stores the caller's list itself; later changes to it show here.
		this.list = list;
	}
}
