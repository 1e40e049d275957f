/*
 * Gson request body that places tenant, userName, password and a campionSO holder with an access
 * token under one top-level object element.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;

public class SSOLoginRequest {

    @SerializedName("object")
    public InnerObjects object;


    /**
     * Creates object, whose initializer also creates campionSO, so callers can fill in accessToken
     * straight away.
     */
    public SSOLoginRequest() {
        object = new InnerObjects();
    }

    public class InnerObjects{

        @SerializedName("tenant")
        public String tenant;

        @SerializedName("campionSO")
        public CampionSO campionSO = new CampionSO();

        @SerializedName("userName")
        public String userName;

        @SerializedName("password")
        public String password;

    }

    public class CampionSO{
        @SerializedName("accessToken")
        public String accessToken;
    }

}
