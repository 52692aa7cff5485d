/*
 * Turns a free-text question into a property-list dictionary holding its title, type, ids,
 * optional database name, required flag and answer.
 */
package com.aldadex.general.formView.formObjects;

import com.dd.plist.NSDictionary;

/**
 * TextField style question
 */
public class FormObjectTextField extends FormObject {

	private static final long serialVersionUID = 1L;

	@Override
	public NSDictionary toDictionary() {
		NSDictionary dic = new NSDictionary();

		dic.put("title", title);
		dic.put("type", type);
		dic.put("form_id", formId);
		dic.put("_id", questionId);
		
		if (databaseName != null) {
			dic.put("database_name", databaseName);
		}
		
		if (required) {
			dic.put("required", required);
		}
		// An answer equal to "Svara" is written as an empty string.
		if(getAnswer() != null && getAnswer().equals("Svara")){
			dic.put("answer", "");
		} else {
			dic.put("answer", getAnswer());
		}
		
		return dic;
	}
}
