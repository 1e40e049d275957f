/*
 * Plain holder for one help-grid entry: the setters store the title, description and image path,
 * and the getters hand back exactly what was stored, with null until a setter is called.
 */
package com.telraria.magicbox.reader.model;

/**
 * One entry of the reader's help grid: title, description and the image under readerHelp/images/.
 */
public class ReaderHelpModel {

    private String helpTitle;
    private String helpDescription;
    /**
     * The path is kept as given; nothing here checks that the image exists.
     */
    private String imagePath;

    public String getHelpTitle() {
        return helpTitle;
    }

    public void setHelpTitle(String helpTitle) {
        this.helpTitle = helpTitle;
    }

    public String getHelpDescription() {
        return helpDescription;
    }

    public void setHelpDescription(String helpDescription) {
        this.helpDescription = helpDescription;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
