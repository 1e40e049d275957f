/*
 * Holds one book or product record as a serializable set of public fields: identifiers, catalogue
 * metadata, local file paths, subscription dates kept as strings, download progress and decoded
 * thumbnail bitmaps. Only the extraction flag is private. It is set from a text value and read
 * back as a boolean, and toString prints a nine-field summary.
 */
package com.telraria.magicbox.common.database;

import android.graphics.Bitmap;

import com.telraria.magicbox.authentication.model.MyResourcesCatalogueResponse;
import com.telraria.magicbox.authentication.model.ProductCatalogueResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class BookData implements Serializable {

	public String bookID = null;
	public String launchToolId = null;
	public String launchToolType = null;
	public String bookName = null;
	public String bookType = null;
	public String metaData = null;
	public String contentVersion = null;
	public String contentAesKey = null;
	public String description = null;
	public String folder = null;
	public String parent = null;
	public String authorName = null;
	public String isbn10 = null;
	public String isbn13 = null;
	public String productLocalPath = null;
	public String zipDownloadPath = null;
	public String gridThumbnailPath = null;
	public String listThumbnailPath = null;
	public String readingLevel = null;
	public int productOrder;
	public String ThumbnailVersion = null;
	public int theme = 0;
	public String SUBExpiryDate = null;
	public String SUBStartDate = null;
	public String supportedOrientations = null;
	public String SYSDate = null;
	public String UDID = null;
	public String forceUpdate = null;
	public String listTagName = null;
	public int isAvlToTeachers;
	/**
	 * Unlike the other boxed flags, isArchived starts as true rather than null.
	 */
	public Boolean  isArchived = true;
	public int readerThemeId;
	public int readerThemeVersion = 0;
	public int readerThemeNewVersion = 0;
	/**
	 * isBookDownload and isBookThumbnailDownload are boxed and start as null, so unboxing either
	 * one before it is assigned throws NullPointerException.
	 */
	public Boolean isBookDownload;
	public Boolean isBookThumbnailDownload;
	public int tracker = 0;
	public int totalContent = 0;

	/**
	 * The two filter lists are kept apart because they are typed by two different catalogue
	 * responses, the product catalogue and the my-resources catalogue.
	 */
	public ArrayList<ProductCatalogueResponse.FilterList> filterArray;
	public ArrayList<MyResourcesCatalogueResponse.FilterList> filterArrayMyResources;
	public ArrayList <String> abc;


	private boolean isProductExtracted;
	public int progress = -1;
	public int totalSize = 0;
	public Bitmap listImage;
	public Bitmap gridImage;
	public Date lastModified;
	public String newContentVersion;
	@Override
	public String toString() {

		// Null fields print as the word null, and only nine of the fields appear, one per line.
		return "Book ID :: " + bookID + "\nBook Type :: " + bookType + "\nMeta Data :: " + metaData + "\nBook Name :: " + bookName + "\nISBN 10 :: " + isbn10 + "\nISBN 13 :: " + isbn13 + "\nReading Level :: " + readingLevel + "\nGrid Thumbnail :: " + gridThumbnailPath + "\nList Thumbnail :: " + listThumbnailPath;
	}

	public boolean isProductExtracted() {
		return isProductExtracted;
	}

	public void setProductExtracted(String value) {
		// Only a case-insensitive TRUE sets the flag, so TRUE or true give true while yes, 1 or an
		// empty string give false. The value must not be null, since equalsIgnoreCase is called on
		// it.
		isProductExtracted = value.equalsIgnoreCase("TRUE") ? true : false;
	}
}
