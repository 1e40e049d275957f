package com.telraria.magicbox.library.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.persistance.PersistenceManager;

import java.util.ArrayList;

/**
 * The body of the library's POST services (catalogue, my resources, catalogue updates, download
 * status, access code, content key, user-provider information): the signed-in user's token and
 * what the request is about.
 */
public class ProductRequest {

    @SerializedName("object")
    public InnerObjects object;

    public class InnerObjects {
        public String token;
        public String userName;
        public String productId;
        public ArrayList<String> productIds;
        public String launchToolId;
        public String accessCode;
        public String status;
        public String contentVersion;
    }

    public ProductRequest() {
        object = new InnerObjects();
        object.token = PersistenceManager.getLoginDetails("token");
        object.userName = PersistenceManager.getLoginDetails("userName");
    }
}
