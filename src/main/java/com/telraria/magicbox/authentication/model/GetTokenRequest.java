/*
 * Gson request body that wraps tenant, userName, password, device and key under a top-level object
 * element; the constructor creates that inner object so its fields can be set directly.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;

public class GetTokenRequest {

    @SerializedName("object")
    public InnerObjects object;

    public class InnerObjects {

        /**
         * Field names differ from the JSON keys here: tenantID goes out as tenant, email as
         * userName and deviceType as device.
         */
        @SerializedName("tenant")
        public String tenantID;

        @SerializedName("userName")
        public String email;

        @SerializedName("password")
        public String password;

        @SerializedName("device")
        public String deviceType;

        @SerializedName("key")
        public String key;

    }

    public GetTokenRequest(){
        object = new InnerObjects();
    }

}
