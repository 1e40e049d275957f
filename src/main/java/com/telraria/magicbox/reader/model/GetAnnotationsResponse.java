package com.telraria.magicbox.reader.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The user's annotations in a book, each as its stored fields.
 */
public class GetAnnotationsResponse extends MasterResponse {

    @SerializedName("annotations")
    public ArrayList<HashMap<String, String>> annotations;
}
