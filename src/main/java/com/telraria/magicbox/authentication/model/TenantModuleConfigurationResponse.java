package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.util.HashMap;

/**
 * The tenant's module switches: each module name maps to a HashMap such as {"visibilty": "true"},
 * as TenantSettingsManager.setValues reads them.
 */
public class TenantModuleConfigurationResponse extends MasterResponse {

    @SerializedName("object")
    public HashMap<String, HashMap<String, Object>> modules;
}
