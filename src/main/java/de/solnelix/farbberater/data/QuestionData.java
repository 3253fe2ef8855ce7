package de.solnelix.farbberater.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
 * One question of the brand advisor with its answers
 */
public class QuestionData implements Serializable {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * text of the question
	 */
	private String title;
	/**
	 * answers of the question
	 */
	private ArrayList<AnswerData> answersList = new ArrayList<AnswerData>();

	/**
	 * constructor
	 */
	public QuestionData(String title) {
		this.title = title;
	}

	/**
	 * @return text of the question
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return answers of the question; the live list
	 */
	public ArrayList<AnswerData> getAnswersList() {
		return answersList;
	}
}
