package com.aldadex.general.formView.formObjects;

import com.dd.plist.NSDictionary;

import java.io.Serializable;

/**
 * One question of a form, parsed from a form plist (keys title, type, form_id, _id, required).
 * Two questions are equal when their form id and question id are, whatever the answer.
 */
public abstract class FormObject implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String title, type, formId, questionId;
	// Nothing sets it, so it stays null and toDictionary leaves the key out.
	protected String databaseName;
	protected boolean required;
	private String answer;

	/** The question and its answer in the shape of the uploaded form plist. */
	public abstract NSDictionary toDictionary();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	/** null until answered. */
	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FormObject)) {
			return false;
		}
		FormObject fo = (FormObject) o;
		return String.valueOf(formId).equals(String.valueOf(fo.formId))
				&& String.valueOf(questionId).equals(String.valueOf(fo.questionId));
	}

	@Override
	public int hashCode() {
		return String.valueOf(formId).hashCode() * 31 + String.valueOf(questionId).hashCode();
	}
}
