package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.util.HashMap;

/**
 * The configuration of the user's school, as name and value pairs.
 */
public class SchoolConfigResponse extends MasterResponse {

    @SerializedName("object")
    public HashMap<String, String> config;
}
