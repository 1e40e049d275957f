package com.telraria.magicbox.products.services;

import com.android.volley.Request;
import com.telraria.magicbox.authentication.model.ProductCatalogueResponse;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * WS 13: the catalogue again, for the request in object[0], to find books whose content changed.
 */
public class ProductMetaDataUpdateService extends WebService {

    public ProductMetaDataUpdateService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    @Override
    public void getData(Object... object) {
        sendRequest(Request.Method.POST, urls().URL_PRODUCT_CATALOGUE, object[0], ProductCatalogueResponse.class);
    }
}
