/*
 * Fetches the tenant configuration with a GET to a fixed URL and no body. LoginActivity stores the
 * reply's fields under fixed keys and then asks for the module switches.
 */
package com.telraria.magicbox.authentication.services;

import com.android.volley.Request;
import com.telraria.magicbox.authentication.model.TenantConfigurationResponse;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * WS 2: the tenant's configuration for this app's id.
 */
public class TenantConfigurationService extends WebService {

    public TenantConfigurationService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    /**
     * Arguments are ignored, so this may be called with none.
     */
    @Override
    public void getData(Object... object) {
        sendRequest(Request.Method.GET, urls().URL_TENANT_CONFIGURATION, null, TenantConfigurationResponse.class);
    }
}
