package com.aldadex.general.formView;

import com.aldadex.general.formView.formObjects.FormObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One section of a form: a header title (plist key header_title) and its questions in order.
 */
public class FormSectionObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private ArrayList<FormObject> forms = new ArrayList<FormObject>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void addFormObject(FormObject fo) {
		forms.add(fo);
	}

	public ArrayList<FormObject> getForms() {
		return forms;
	}

	public int getNbrOfQuestions() {
		return forms.size();
	}
}
