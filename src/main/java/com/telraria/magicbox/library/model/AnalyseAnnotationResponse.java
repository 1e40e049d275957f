/*
 * Holds the reply of the annotation-count service: Gson fills the lock flag and the three counts
 * from their JSON keys, alongside the shared MasterResponse fields.
 */
package com.telraria.magicbox.library.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

/**
 * The user's annotation counts in a book.
 */
public class AnalyseAnnotationResponse extends MasterResponse {

    @SerializedName("locked")
    public boolean locked;

    @SerializedName("bookmarks")
    public int bookmarks;

    @SerializedName("highlights")
    public int highlights;

    @SerializedName("notes")
    public int notes;
}
