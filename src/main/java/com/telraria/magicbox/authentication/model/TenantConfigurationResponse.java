/*
 * Gson model for a tenant configuration response: the object element carries a code and a
 * diagnostic message, plus tenant identity, app ID, consumer key, an HTTPS flag and several nuclei
 * and homework storage values.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

public class TenantConfigurationResponse extends MasterResponse {

    @SerializedName("object")
    public InnerObjects innerObjects;

    public class InnerObjects {

        @SerializedName("code")
        public int code;

        /**
         * Read from the JSON key tenatName as written in the annotation; renaming the field does
         * not change that key.
         */
        @SerializedName("tenatName")
        public String tenantName;

        @SerializedName("tenantPrimaryDomain")
        public String tenantPrimaryDomain;

        @SerializedName("appId")
        public String appId;

        /**
         * False when the key is absent.
         */
        @SerializedName("httpsEnabled")
        public boolean httpsEnabled;

        @SerializedName("nucleiDomain")
        public String nucleiDomain;

        @SerializedName("nucleiRealm")
        public String nucleiRealm;

        /**
         * Filled from the JSON key nucleiPass.
         */
        @SerializedName("nucleiPass")
        public String nucleiPassword;

        @SerializedName("nucleiBucketData")
        public String nucleiBucketData;

        @SerializedName("homeWorkS3Path")
        public String homeWorkS3Path;

        @SerializedName("diagMessage")
        public String message;

        @SerializedName("consumerKey")
        public String consumerKey;

    }

}
