/*
 * Gson model whose productdetail element is an array of product records, each with the same fields
 * and JSON keys as MyResourcesCatalogueResponse.Products. Unlike that class, the array sits
 * directly on the response, with no wrapping object and no code. The nested FilterList and Parent
 * are separate types from the same-named ones there, so moving records between the two models
 * means copying fields.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.util.ArrayList;

public class ProductCatalogueResponse extends MasterResponse {

    /**
     * Each element of the productdetail array becomes one InnerObjects product record.
     */
    @SerializedName("productdetail")
    public ArrayList<InnerObjects> productDetail;

    public class InnerObjects extends MasterResponse {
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

        @SerializedName("folder")
        public boolean folder;

        /**
         * Defaults to false when the key is missing, like the other primitive fields here.
         */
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
         * Typed as Object, so a JSON object arrives as a map and is not converted to Parent.
         */
        @SerializedName("parent")
        public Object parent;

        @SerializedName("productId")
        public String productId;

        /**
         * Reads as 0 when productOrder is missing from the record.
         */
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

        @SerializedName("subExpiryDate")
        public String subExpiryDate;

        @SerializedName("subStartDate")
        public String subStartDate;

        @SerializedName("sysDate")
        public String sysDate;

        @SerializedName("theme")
        public int theme;

        /**
         * Read from thumnailImage as spelled in the annotation.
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

    public class FilterList extends MasterResponse {
        @SerializedName("displayOrder")
        public String displayOrder;

        @SerializedName("name")
        public String name;

        @SerializedName("range")
        public String range;
    }

    public class Parent extends MasterResponse{
        @SerializedName("parentId")
        public String parentId;
    }

    /**
     * Starts with an empty list, so a response built with new can be appended to at once.
     */
    public ProductCatalogueResponse(){
        productDetail = new ArrayList<>();

    }
}
