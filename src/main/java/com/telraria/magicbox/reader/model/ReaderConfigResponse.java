package com.telraria.magicbox.reader.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.util.HashMap;

/**
 * The tenant's reader settings, as TenantReaderManager.setValues reads them: by tenant name, each
 * feature's {"enabled": ...}. Declared as HashMaps all the way down, because setValues casts each
 * level to HashMap.
 */
public class ReaderConfigResponse extends MasterResponse {

    @SerializedName("object")
    public HashMap<String, HashMap<String, HashMap<String, Object>>> settings;
}
