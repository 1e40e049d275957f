/*
 * Gson model for a product list returned under productLibraryServResponse, with a code and an
 * array of product records. Each product carries descriptive text, content and download details,
 * subscription dates, reader theme numbers and a list of filter entries. The nested classes extend
 * MasterResponse. FilterList and Parent here are separate types from the same-named classes in
 * ProductCatalogueResponse.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.util.ArrayList;

public class MyResourcesCatalogueResponse extends MasterResponse {

    /**
     * The JSON key productLibraryServResponse, not object, holds the payload for this response.
     */
    @SerializedName("productLibraryServResponse")
    public InnerObjects innerObjects;

    public class InnerObjects {
        @SerializedName("code")
        public int code;

        @SerializedName("products")
        public ArrayList<Products> products;

        /**
         * When InnerObjects is created with new, products starts as an empty list rather than
         * null.
         */
        public InnerObjects() {
            products = new ArrayList<>();
        }
    }

    public class Products extends MasterResponse {
        @SerializedName("author")
        public String author;

        @SerializedName("cartImage")
        public String cartImage;

        @SerializedName("contentAesKey")
        public String contentAesKey;

        @SerializedName("contentVersion")
        public String contentVersion;

        @SerializedName("description")
        public String description;

        @SerializedName("downloadPath")
        public String downloadPath;

        @SerializedName("filterList")
        public ArrayList<FilterList> filterList;

        /**
         * Primitive booleans and ints read false or 0 when the JSON omits them, so an absent value
         * cannot be told apart from false or 0.
         */
        @SerializedName("folder")
        public boolean folder;

        @SerializedName("forceUpdate")
        public boolean forceUpdate;

        @SerializedName("isAvlToTeachers")
        public boolean isAvlToTeachers;

        @SerializedName("isbn10")
        public String isbn10;

        @SerializedName("isbn13")
        public String isbn13;

        @SerializedName("languageId")
        public String languageId;

        @SerializedName("launchToolId")
        public String launchToolId;

        @SerializedName("launchToolType")
        public String launchToolType;

        @SerializedName("listTagName")
        public ArrayList<String> listTagName;

        /**
         * Typed as Object, so Gson picks the Java type from the JSON shape: an object becomes a
         * map, a string a String and a number a Double. The value is not converted to Parent.
         */
        @SerializedName("parent")
        public Object parent;

        @SerializedName("productId")
        public String productId;

        @SerializedName("productOrder")
        public int productOrder;

        @SerializedName("productType")
        public String productType;

        @SerializedName("publisher")
        public String publisher;

        @SerializedName("readerThemeId")
        public int readerThemeId;

        @SerializedName("readerThemeVersion")
        public int readerThemeVersion;

        @SerializedName("readingLevel")
        public String readingLevel;

        @SerializedName("renderMetadata")
        public String renderMetadata;

        /**
         * Dates stay as the strings received; nothing here parses them.
         */
        @SerializedName("subExpiryDate")
        public String subExpiryDate;

        @SerializedName("subStartDate")
        public String subStartDate;

        @SerializedName("sysDate")
        public String sysDate;

        @SerializedName("theme")
        public int theme;

        /**
         * Read from thumnailImage as spelled in the annotation; only the Java field is named
         * thumbnailImage.
         */
        @SerializedName("thumnailImage")
        public String thumbnailImage;

        @SerializedName("thumbnailVersion")
        public String thumbnailVersion;

        @SerializedName("title")
        public String title;

        @SerializedName("totalContent")
        public int totalContent;
    }

    /**
     * All three values, displayOrder included, are kept as strings.
     */
    public class FilterList extends MasterResponse {
        @SerializedName("displayOrder")
        public String displayOrder;

        @SerializedName("name")
        public String name;

        @SerializedName("range")
        public String range;
    }

    public class Parent extends MasterResponse {
        @SerializedName("parentId")
        public String parentId;
    }
}
