/*
 * Holds the three state colours of one theme element as plain strings with getters and setters.
 * Nothing here parses or checks the "#RRGGBB" form, so any string, or null, is stored exactly as
 * given.
 */
package com.telraria.magicbox.reader.theme;

/**
 * A theme element's colours for its normal, selected and disabled states ("#RRGGBB" strings).
 */
public class ThemeColor {

	/**
	 * Each colour is null until its setter is called; no default is filled in.
	 */
	private String normalColor;
	private String selectedColor;
	private String disabledColor;

	public String getNormalColor() {
		return normalColor;
	}

	public void setNormalColor(String normalColor) {
		this.normalColor = normalColor;
	}

	public String getSelectedColor() {
		return selectedColor;
	}

	public void setSelectedColor(String selectedColor) {
		this.selectedColor = selectedColor;
	}

	public String getDisabledColor() {
		return disabledColor;
	}

	public void setDisabledColor(String disabledColor) {
		this.disabledColor = disabledColor;
	}
}
