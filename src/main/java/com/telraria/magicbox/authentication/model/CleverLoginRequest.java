/*
 * Gson request body of the form {object: {tenant, userName, password, cleverinstantlogin: {scope,
 * code}}}.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;

public class CleverLoginRequest {

    @SerializedName("object")
    public InnerObjects object;

    public class InnerObjects {

        @SerializedName("tenant")
        public String tenantID;

        /**
         * Sent under the JSON key userName although the field is called email.
         */
        @SerializedName("userName")
        public String email;

        @SerializedName("password")
        public String password;

        @SerializedName("cleverinstantlogin")
        public CleverInstantLogin cleverInstantLogin = new CleverInstantLogin();
    }

    public class CleverInstantLogin {

        @SerializedName("scope")
        public String scope;

        @SerializedName("code")
        public String code;

    }

    /**
     * Creating the request creates object, and that object's field initializer creates
     * cleverInstantLogin, so callers can set nested values without null checks.
     */
    public CleverLoginRequest(){
        object = new InnerObjects();
    }

}
