package com.telraria.magicbox.common.model;

import com.google.gson.annotations.SerializedName;

/**
 * One field error in a 400 reply.
 */
public class ValidationError {

    @SerializedName("field")
    public String field;

    @SerializedName("message")
    public String message;
}
