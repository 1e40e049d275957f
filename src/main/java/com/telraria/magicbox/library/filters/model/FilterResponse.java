/*
 * Gson model for the filter list: the JSON "object" array maps to filters, each with a name and
 * its string values, which the library turns into choices.
 */
package com.telraria.magicbox.library.filters.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.util.ArrayList;

/**
 * The library's filters: each a name and its values.
 */
public class FilterResponse extends MasterResponse {

    @SerializedName("object")
    public ArrayList<Filter> filters;

    public class Filter {

        @SerializedName("name")
        public String name;

        @SerializedName("values")
        public ArrayList<String> values;
    }
}
