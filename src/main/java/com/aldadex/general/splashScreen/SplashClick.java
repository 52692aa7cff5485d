package com.aldadex.general.splashScreen;

/**
 * One tappable area of a splash image (splash.plist clicks[]). x, y, width and height are
 * fractions of the usable screen. Types: "continue", "sponsor" or other (opens link), "spinner"
 * (only y, places the loading text).
 */
public class SplashClick {
	private String type, link;
	private float x, y, width, height;
	
	public SplashClick(){
		type = ""; link = "";
	}
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public float getX() {
		return x;
	}
	public void setX(float x) {
		this.x = x;
	}
	public float getY() {
		return y;
	}
	public void setY(float y) {
		this.y = y;
	}
	public float getWidth() {
		return width;
	}
	public void setWidth(float width) {
		this.width = width;
	}
	public float getHeight() {
		return height;
	}
	public void setHeight(float height) {
		this.height = height;
	}
}
