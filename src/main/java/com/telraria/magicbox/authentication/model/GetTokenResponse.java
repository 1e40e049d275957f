/*
 * Gson model for a token response: the object element holds a code, the token string and a
 * userdetail record, which in turn nests a userAttribute record. Every nested class extends
 * MasterResponse like the outer one.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

public class GetTokenResponse extends MasterResponse{

    @SerializedName("object")
    public ObjectClass objectClass;

    public class ObjectClass extends MasterResponse{

        /**
         * Stays 0 when the key is absent, since an int cannot hold null.
         */
        @SerializedName("code")
        public int code;

        @SerializedName("token")
        public String token;

        /**
         * The JSON key is all lower case (userdetail); only the annotation decides the match, not
         * the camel-case field name.
         */
        @SerializedName("userdetail")
        public UserDetail userDetail;

    }

    public class UserDetail extends MasterResponse{

        @SerializedName("className")
        public String className;

        @SerializedName("tenantId")
        public String tenantId;

        @SerializedName("userStatus")
        public String userStatus;

        @SerializedName("type")
        public String type;

        @SerializedName("userName")
        public String userName;

        @SerializedName("id")
        public String id;

        @SerializedName("gender")
        public String gender;

        @SerializedName("tenantName")
        public String tenantName;

        /**
         * Null when userAttribute is absent, so check it before reading deviceViewName.
         */
        @SerializedName("userAttribute")
        public UserAttribute userAttribute;

        @SerializedName("lastName")
        public String lastName;

        @SerializedName("firstName")
        public String firstName;

        @SerializedName("title")
        public String title;

        @SerializedName("guid")
        public String guid;
    }

    public class UserAttribute extends MasterResponse{

        @SerializedName("deviceViewName")
        public String deviceViewName;
    }
}
