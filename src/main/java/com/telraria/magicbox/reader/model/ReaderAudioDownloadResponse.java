package com.telraria.magicbox.reader.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.util.ArrayList;

/**
 * The page audio recordings of a product.
 */
public class ReaderAudioDownloadResponse extends MasterResponse {

    @SerializedName("object")
    public ArrayList<PageAudio> recordings;

    public class PageAudio {

        @SerializedName("pageId")
        public String pageId;

        @SerializedName("fileName")
        public String fileName;

        @SerializedName("url")
        public String url;
    }
}
