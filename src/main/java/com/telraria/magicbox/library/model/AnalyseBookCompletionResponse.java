package com.telraria.magicbox.library.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

/**
 * How much of a book the user has read, in percent.
 */
public class AnalyseBookCompletionResponse extends MasterResponse {

    @SerializedName("completion")
    public double completion;
}
