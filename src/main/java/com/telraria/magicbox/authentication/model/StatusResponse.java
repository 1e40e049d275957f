package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

/**
 * The reply of the services that only report how a request went: a code and a message.
 */
public class StatusResponse extends MasterResponse {

    @SerializedName("object")
    public InnerObjects innerObjects;

    public class InnerObjects {

        @SerializedName("code")
        public int code;

        @SerializedName("diagMessage")
        public String message;
    }
}
