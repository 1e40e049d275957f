package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

/**
 * The collaboration service's current release (WS 30): its version and where its player is
 * downloaded from (a path at the collaboration domain).
 */
public class CollaborationReleaseResponse extends MasterResponse {

    @SerializedName("version")
    public String version;

    @SerializedName("playerUrl")
    public String playerUrl;
}
