/*
 * Turns a multiple-choice question into a property-list dictionary. It writes the shared question
 * keys and a "multiple_choice" array built from the choices list, leaving out every entry equal to
 * "Svara".
 */
package com.aldadex.general.formView.formObjects;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;

import java.util.ArrayList;

public class FormObjectMultiple extends FormObject {

	private static final long serialVersionUID = 1L;
	private ArrayList<String> choices = new ArrayList<String>();

	public ArrayList<String> getChoices() {
		return choices;
	}

	public void addChoice(String choice) {
		this.choices.add(choice);
	}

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

		// NSArray has a fixed size, so the first pass counts the choices that will be kept. For
		// example, ["A", "Svara", "B"] gives 2.
		int choiceSize = 0;
		
		for(int i = 0; i < choices.size(); i++)
		{
			if(!choices.get(i).equals("Svara"))
			{
				choiceSize++;
			}
		}
		
		
		NSArray array = new NSArray(choiceSize);
		int c = 0;
		// Fills slots 0 to choiceSize-1 in order, so c ends equal to choiceSize and no slot is
		// left unset.
		for(int i = 0; i < choices.size(); i++)
		{
			if(!choices.get(i).equals("Svara"))
			{
				array.setValue(c, new NSString(choices.get(i)));
				c++;
			}
		}
		
		if (required) {
			dic.put("required", required);
		}
		dic.put("multiple_choice", array);
		// Only an answer exactly equal to "Svara" is written as an empty string.
		if(getAnswer() != null && getAnswer().equals("Svara")){
			dic.put("answer", "");
		} else {
			dic.put("answer", getAnswer());
		}

		return dic;
	}

}
