/*
 * Describes one tile of the home screen grid by its text, action method, image, target object,
 * color and background image, all kept as plain strings. calculateSpan reads the whole row-major
 * list of tiles to find how far a tile stretches over cells marked "LOGO".
 */
package com.aldadex.general.config;

import java.util.ArrayList;

public class HomeButton {
	
	private String localizedName;
	private String method;
	private String imageName;
	private String object;
	private String color;
	private String backgroundImage;
	
	public HomeButton(){
		
	}
	
	public String getLocalizedText(){
		return localizedName;
	}

	public void setLocalizedText(String name){
		localizedName = name;
	}
	
	public String getMethod(){
		return method;
	}

	public void setMethod(String name){
		method = name;
	}
	
	public String getImageName(){
		return imageName;
	}

	public void setImageName(String name){
		imageName = name;
	}
	
	public String getObject(){
		return object;
	}

	public void setObject(String name){
		object = name;
	}
	
	public String getColor(){
		return color;
	}
	
	public void setColor(String color){
		System.out.println("settingColor: "+color);
		this.color = color;
	}
	
	/**
	 * Returns {rowSpan, columnSpan}, starting at 1 each and adding 1 for every "LOGO" cell below
	 * (i, j) in column j and right of it in row i, matched or not in a run. In a 3x3 grid with
	 * LOGO at indexes 3, 6 and 1, calculateSpan(buttons, 0, 0, 3, 3) gives {3, 2}. The list needs
	 * nbrOfRows * nbrOfCols entries with non-null text. The receiving button's own fields are not
	 * read.
	 */
	public int[] calculateSpan(ArrayList<HomeButton> buttons, int i, int j, int nbrOfRows, int nbrOfCols){
		int[] ret = {1,1};
		//Check rows
		for(int row=i+1; row<nbrOfRows; row++){
			HomeButton button = buttons.get((row*nbrOfCols)+j);
			if(button.getLocalizedText().equals("LOGO")){
				ret[0]++;
			}
		}
		
		//Check coloumns
		for(int col=j+1; col<nbrOfCols; col++){
			HomeButton button = buttons.get((i*nbrOfCols)+col);
			if(button.getLocalizedText().equals("LOGO")){
				ret[1]++;
			}
		}
		
		return ret;
	}

	public String getBackgroundImage() {
		return backgroundImage;
	}

	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
	}
}
