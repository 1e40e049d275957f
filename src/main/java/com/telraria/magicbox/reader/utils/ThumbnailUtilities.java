package com.telraria.magicbox.reader.utils;

import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.constants.ReaderConstants;

import java.io.File;

/**
 * Where a book's page thumbnails are: thumbnails/ in the book's OPS or OEBPS folder, one PNG per
 * page, named and foldered as the page's XHTML (OPS/thumbnails/page1.png for OPS/page1.xhtml).
 */
public class ThumbnailUtilities {

    private String thumbNailFolderName = "";

    public void initialize(ReaderLaunchActivity readerAct) {
        thumbNailFolderName = ReaderConstants.basePackagePath + "/content/en/" + readerAct.productID + "/"
                + (ReaderLaunchActivity.isOPSFolder ? "OPS" : "OEBPS") + "/thumbnails/";
    }

    public String getThumbNailFolderName() {
        return thumbNailFolderName;
    }

    public String getThumbNailExtension() {
        return AppConstants.pngExtension;
    }

    public boolean isThumbnailsExist() {
        String[] thumbnails = new File(thumbNailFolderName).list();
        return thumbnails != null && thumbnails.length > 0;
    }
}
