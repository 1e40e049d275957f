/*
 * Fetches the product catalogue by sending a POST to urls().URL_PRODUCT_CATALOGUE with object[0]
 * as the body. ProductCatalogueResponse is named as the reply type.
 */
package com.telraria.magicbox.authentication.services;

import com.android.volley.Request;
import com.telraria.magicbox.authentication.model.ProductCatalogueResponse;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * WS 9: the user's product catalogue, for the request in object[0].
 */
public class ProductCatalogueService extends WebService {

    public ProductCatalogueService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    /**
     * Only object[0] is used; calling with no arguments throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public void getData(Object... object) {
        sendRequest(Request.Method.POST, urls().URL_PRODUCT_CATALOGUE, object[0], ProductCatalogueResponse.class);
    }
}
