package com.aldadex.general.quizwalk;

import java.io.Serializable;

/**
 * One quiz walk answer: to an exhibitor's question (id = the exhibitor id) or to one of the three
 * contact fields that every quiz asks. Answers are equal when their ids are.
 */
public class QuizAnswer implements Serializable {

	private static final long serialVersionUID = 1L;

	// Not numbers, so they never clash with an exhibitor id.
	public static final String FIRST_NAME_ID = "quiz_first_name";
	public static final String LAST_NAME_ID = "quiz_last_name";
	public static final String EMAIL_ID = "quiz_email";

	private String id;
	private String answer;
	private String title;
	private boolean required;

	public QuizAnswer() {
	}

	public QuizAnswer(String id, String answer, String title) {
		this.id = id;
		this.answer = answer;
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof QuizAnswer && String.valueOf(id).equals(String.valueOf(((QuizAnswer) o).id));
	}

	@Override
	public int hashCode() {
		return String.valueOf(id).hashCode();
	}
}
