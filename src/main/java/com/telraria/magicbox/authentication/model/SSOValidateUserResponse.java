package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

/**
 * Whether a user name signs in through SSO, and where its sign-in page is.
 */
public class SSOValidateUserResponse extends MasterResponse {

    @SerializedName("object")
    public InnerObjects innerObjects;

    public class InnerObjects {

        @SerializedName("code")
        public int code;

        @SerializedName("ssoUser")
        public boolean ssoUser;

        @SerializedName("redirectUrl")
        public String redirectUrl;

        @SerializedName("redirectUri")
        public String redirectUri;
    }
}
