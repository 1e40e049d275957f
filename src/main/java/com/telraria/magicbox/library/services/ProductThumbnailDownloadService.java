/*
 * Downloads an image through a hand-built Volley request instead of sendRequest. The raw response
 * bytes are written to a file on Volley's parsing thread. An empty MasterResponse is then passed
 * to the inherited onResponse, and this service also serves as the request's error listener.
 */
package com.telraria.magicbox.library.services;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.network.NetworkHandler;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * WS 10: downloads a cover from the address in object[0] into the file named by object[1].
 */
public class ProductThumbnailDownloadService extends WebService {

    public ProductThumbnailDownloadService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    @Override
    public void getData(Object... object) {
        // object[1] must be a file path string and object[0] the image address; both are cast
        // without checks.
        final File file = new File((String) object[1]);
        Request<MasterResponse> request = new Request<MasterResponse>(Request.Method.GET, (String) object[0], this) {
            @Override
            protected Response<MasterResponse> parseNetworkResponse(NetworkResponse response) {
                try {
                    // The result of mkdirs is not checked; if the directory can't be made, the
                    // FileOutputStream below throws and the IOException branch reports it.
                    file.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(file);
                    // The whole body is written exactly as received; nothing about its format is
                    // checked.
                    out.write(response.data);
                    out.close();
                    // The listener gets an empty MasterResponse, so success only means the file
                    // was written.
                    return Response.success(new MasterResponse(), HttpHeaderParser.parseCacheHeaders(response));
                } catch (IOException e) {
                    // A write failure becomes a Volley error, which Volley passes to this service
                    // as the error listener.
                    return Response.error(new com.android.volley.VolleyError(e));
                }
            }

            @Override
            protected void deliverResponse(MasterResponse response) {
                onResponse(response);
            }
        };
        // Caching is off, so each call fetches the image from the network again rather than a
        // cached copy.
        request.setShouldCache(false);
        // The request joins the app-wide queue under the tag inherited from WebService.
        NetworkHandler.getInstance(MagicBoxApp.appContext).addToRequestQueue(request, tag);
    }
}
