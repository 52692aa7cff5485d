/*
 * Holds the home screen layout: the tile list, a separate powered-by tile, the grid size, button
 * offsets and display switches. The tile list is the one HomeButton.calculateSpan indexes as row *
 * columns + column, so it needs at least nbrOfRows * nbrOfColoumns entries in row-major order
 * before spans are worked out. Numbers and flags start at zero and false, the list starts empty
 * and poweredBy starts null.
 */
package com.aldadex.general.config;

import java.util.ArrayList;

public class HomeConfig {
	private ArrayList<HomeButton> buttons = new ArrayList<HomeButton>();
	private HomeButton poweredBy;
	
	private boolean clearBackground;
	private boolean skipColorOverlay;
	private boolean versal;
	private boolean useButtons;
	private int nbrOfRows;
	private int nbrOfColoumns;
	
	private double buttonXOffset;
	private double buttonYOffset;

	
	public HomeConfig(){
	}
	
	public double getButtonXOffset() {
		return buttonXOffset;
	}

	public void setButtonXOffset(double buttonXOffset) {
		this.buttonXOffset = buttonXOffset;
	}

	public double getButtonYOffset() {
		return buttonYOffset;
	}

	public void setButtonYOffset(double buttonYOffset) {
		this.buttonYOffset = buttonYOffset;
	}

	public boolean isUseButtons() {
		return useButtons;
	}

	public void setUseButtons(boolean useButtons) {
		this.useButtons = useButtons;
	}

	public boolean isClearBackground() {
		return clearBackground;
	}

	public void setClearBackground(boolean clearBackground) {
		this.clearBackground = clearBackground;
	}

	public boolean isSkipColorOverlay() {
		return skipColorOverlay;
	}

	public void setSkipColorOverlay(boolean skipColorOverlay) {
		this.skipColorOverlay = skipColorOverlay;
	}

	public boolean isVersal() {
		return versal;
	}

	public void setVersal(boolean versal) {
		this.versal = versal;
	}

	/**
	 * Returns the live list, so callers that add tiles change this configuration directly.
	 */
	public ArrayList<HomeButton> getButtons() {
		return buttons;
	}

	/**
	 * Replaces the list reference; a null argument leaves getButtons returning null.
	 */
	public void setButtons(ArrayList<HomeButton> buttons) {
		this.buttons = buttons;
	}

	public HomeButton getPoweredBy() {
		return poweredBy;
	}

	public void setPoweredBy(HomeButton poweredBy) {
		this.poweredBy = poweredBy;
	}
	
	public int getNbrOfRows() {
		return nbrOfRows;
	}

	public void setNbrOfRows(int nbrOfRows) {
		this.nbrOfRows = nbrOfRows;
	}
	
	public int getNbrOfColoumns() {
		return nbrOfColoumns;
	}

	public void setNbrOfColoumns(int nbrOfColoumns) {
		this.nbrOfColoumns = nbrOfColoumns;
	}
}
