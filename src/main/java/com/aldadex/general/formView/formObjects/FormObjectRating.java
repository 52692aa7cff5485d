/*
 * Holds a rating question's low and high labels, a component count and a show-no-answer flag. It
 * turns the question into a property-list dictionary next to the shared question keys.
 */
package com.aldadex.general.formView.formObjects;

import com.dd.plist.NSDictionary;

public class FormObjectRating extends FormObject {

	private static final long serialVersionUID = 1L;

	private String ratingLow;
	private String ratingHigh;
	private boolean showNoAnswer;
	/**
	 * Written under the key "rating_components"; stays 0 if the setter is never called.
	 */
	private int nbrOfComponents;

	public String getRatingLow() {
		return ratingLow;
	}

	public void setRatingLow(String ratingLow) {
		this.ratingLow = ratingLow;
	}

	public String getRatingHigh() {
		return ratingHigh;
	}

	public void setRatingHigh(String ratingHigh) {
		this.ratingHigh = ratingHigh;
	}

	public boolean getShowNoAnswer() {
		return showNoAnswer;
	}

	public void setShowNoAnswer(boolean showNoAnswer) {
		this.showNoAnswer = showNoAnswer;
	}

	public int getNbrOfComponents() {
		return nbrOfComponents;
	}

	public void setNbrOfComponents(int nbrOfComponents) {
		this.nbrOfComponents = nbrOfComponents;
	}

	@Override
	public NSDictionary toDictionary() {
		NSDictionary dic = new NSDictionary();

		dic.put("title", title);
		dic.put("type", type);
		dic.put("form_id", formId);
		dic.put("_id", questionId);
		
		// The database name and the required flag are added only when set, so a false flag leaves
		// the "required" key out.
		if (databaseName != null) {
			dic.put("database_name", databaseName);
		}
		
		if (required) {
			dic.put("required", required);
		}

		// The labels are put with no null check, whatever the setters last stored.
		dic.put("rating_low", ratingLow);
		dic.put("rating_high", ratingHigh);
		dic.put("rating_components", nbrOfComponents);

		// Only an answer exactly equal to "Svara" becomes an empty string.
		if(getAnswer() != null && getAnswer().equals("Svara")){
			dic.put("answer", "");
		} else {
			dic.put("answer", getAnswer());
		}

		//TODO: add " \"show_no_answer\" :" ???


		return dic;
	}
		
}
