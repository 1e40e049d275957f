package com.telraria.magicbox.reader.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.util.ArrayList;

/**
 * The page audio recordings of a product: {"object": [{"object_id", "page_title", "url", "checksum"}]}.
 */
public class ReaderAudioDownloadResponse extends MasterResponse {

    @SerializedName("object")
    public ArrayList<PageAudio> recordings;

    public class PageAudio {

        /** The page's spine item id. */
        @SerializedName("object_id")
        public String objectId;

        @SerializedName("page_title")
        public String pageTitle;

        /** Where the recording is served. */
        @SerializedName("url")
        public String url;

        @SerializedName("checksum")
        public String checksum;
    }
}
