/*
 * Fetches the tenant's module switches with a GET to a fixed URL and no body. LoginActivity stores
 * the reply's map as one JSON string before TenantSettingsManager reloads its settings.
 */
package com.telraria.magicbox.authentication.services;

import com.android.volley.Request;
import com.telraria.magicbox.authentication.model.TenantModuleConfigurationResponse;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;

/**
 * WS 3: the tenant's module switches, for TenantSettingsManager.
 */
public class TenantModuleConfigurationService extends WebService {

    public TenantModuleConfigurationService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    /**
     * Arguments are ignored, so this may be called with none.
     */
    @Override
    public void getData(Object... object) {
        sendRequest(Request.Method.GET, urls().URL_TENANT_MODULE_CONFIGURATION, null, TenantModuleConfigurationResponse.class);
    }
}
