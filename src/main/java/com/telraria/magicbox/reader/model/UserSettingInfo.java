package com.telraria.magicbox.reader.model;

/**
 * The reader's text settings for reflowable chapters: background and text colour, font size in em.
 * Empty values leave the chapter black on white in its own font size.
 */
public class UserSettingInfo {

    private String bgColor = "";
    private String textColor = "";
    private String fontSize;

    public String getBGColor() {
        return bgColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getFontSize() {
        return fontSize;
    }
}
