package com.telraria.magicbox.reader.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.util.HashMap;

/**
 * The tenant's reader settings, as TenantReaderManager.setValues reads them.
 */
public class ReaderConfigResponse extends MasterResponse {

    @SerializedName("object")
    public HashMap<String, Object> settings;
}
