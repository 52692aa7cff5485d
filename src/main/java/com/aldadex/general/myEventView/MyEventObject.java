package com.aldadex.general.myEventView;

/**
 * One row of my_event_config.plist: the screen it opens (Controller, e.g. "myschedule" or
 * "mynotes"), its icon (ImageName) and its title (Title). No getter returns null.
 */
public class MyEventObject {

	private String controller = "";
	private String image = "";
	private String title = "";

	public String getController() {
		return controller;
	}

	public void setController(String controller) {
		this.controller = controller;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
