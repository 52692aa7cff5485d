package com.aldadex.general.formView;

import com.aldadex.general.formView.formObjects.FormObject;
import com.dd.plist.NSArray;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Writes answered questions to a file as an XML plist: an array with one dictionary per question
 * (FormObject.toDictionary), ready to be uploaded.
 */
public class FormPlistCreater {

	private File file;
	private ArrayList<FormObject> forms;

	public FormPlistCreater(File file, ArrayList<FormObject> forms) {
		this.file = file;
		this.forms = forms;
	}

	public void createAndWritePlistToDisk() throws IOException {
		NSArray root = new NSArray(forms.size());
		for (int i = 0; i < forms.size(); i++) {
			root.setValue(i, forms.get(i).toDictionary());
		}
		PropertyListParser.saveAsXML(root, file);
	}
}
