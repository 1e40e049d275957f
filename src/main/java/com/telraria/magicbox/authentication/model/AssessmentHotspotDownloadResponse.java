/*
 * Gson model for a response whose object element carries assessment records and their download
 * paths, plus a code and a diagnostic message. The class extends MasterResponse and nests three
 * plain holders that Gson fills by the names in their SerializedName annotations.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.util.ArrayList;

public class AssessmentHotspotDownloadResponse extends MasterResponse {

    @SerializedName("object")
    public InnerObjects innerObjects;

    /**
     * Both lists stay null when the JSON omits them, so callers must check before iterating.
     */
    public class InnerObjects {

        @SerializedName("assessmentDownloadPaths")
        public ArrayList<AssessmentDownloadPaths> assessmentDownloadPaths;

        @SerializedName("assessments")
        public ArrayList<Assessments> assessments;

        @SerializedName("code")
        public int code;

        /**
         * Filled from diagMessage; the annotation, not the field name, fixes the JSON key.
         */
        @SerializedName("diagMessage")
        public String message;

    }

    public class Assessments {
        @SerializedName("assessmentId")
        public String assessmentId;

        @SerializedName("assignmentId")
        public String assignmentId;


        @SerializedName("contentId")
        public String contentId;

        @SerializedName("modifiedOn")
        public String modifiedOn;

        @SerializedName("status")
        public String status;

        @SerializedName("title")
        public String title;

        @SerializedName("tenant")
        public String tenant;

        @SerializedName("adaptive")
        public String adaptive;

        @SerializedName("transactionId")
        public String transactionId;

        /**
         * Both coordinates arrive as strings and are not parsed here.
         */
        @SerializedName("coord_x")
        public String coord_x;

        @SerializedName("coord_y")
        public String coord_y;

        @SerializedName("description")
        public String description;

        @SerializedName("object_id")
        public String object_id;
    }

    /**
     * Keyed by assessmentId like the Assessments records, but this class keeps no link between the
     * two lists.
     */
    public class AssessmentDownloadPaths {

        @SerializedName("assessmentId")
        public String assessmentId;

        @SerializedName("assessmentLastmodifiedDate")
        public String assessmentLastmodifiedDate;

        @SerializedName("downloadurlServicePath")
        public String downloadurlServicePath;
    }

}
