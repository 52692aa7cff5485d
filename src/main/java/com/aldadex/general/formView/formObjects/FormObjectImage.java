package com.aldadex.general.formView.formObjects;

import com.dd.plist.NSDictionary;

/**
 * An image shown in a form (plist type "Image", key "image"). It asks nothing.
 */
public class FormObjectImage extends FormObject {

	private static final long serialVersionUID = 1L;

	private String image;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	@Override
	public NSDictionary toDictionary() {
		NSDictionary dic = new NSDictionary();

		dic.put("type", type);
		dic.put("form_id", formId);
		dic.put("_id", questionId);
		dic.put("image", image);

		return dic;
	}
}
