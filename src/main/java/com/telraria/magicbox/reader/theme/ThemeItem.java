/*
 * Groups one theme element's name with three ThemeColor sets (background, tint and text) and one
 * ThemeImage, all held through plain accessors. Every field starts null.
 */
package com.telraria.magicbox.reader.theme;

/**
 * One element of the reader theme ("ElementName" in the theme JSON) with its colours and images.
 */
public class ThemeItem {

	private String elementName;
	/**
	 * The setters store the ThemeColor and ThemeImage references they are passed, not copies. A
	 * caller that changes such an object later changes this item's colours or images too.
	 */
	private ThemeColor backgroundColor;
	private ThemeColor tintColor;
	private ThemeColor textColor;
	private ThemeImage elementImage;

	public String getElementName() {
		return elementName;
	}

	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	public ThemeColor getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(ThemeColor backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setTintColor(ThemeColor tintColor) {
		this.tintColor = tintColor;
	}

	public ThemeColor getTextColor() {
		return textColor;
	}

	public void setTextColor(ThemeColor textColor) {
		this.textColor = textColor;
	}

	public ThemeImage getElementImage() {
		return elementImage;
	}

	public void setElementImage(ThemeImage elementImage) {
		this.elementImage = elementImage;
	}
}
