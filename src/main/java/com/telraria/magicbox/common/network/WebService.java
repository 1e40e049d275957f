/*
 * Base for every web-service call. The constructor records the task code, uses it as the request
 * tag and tells the listener the call has begun. Subclasses implement getData and can send through
 * sendRequest. The queue's reply comes back here: a success is cast to MasterResponse, and errors
 * are sorted into validation, timeout, network and other failures before reaching the listener.
 */
package com.telraria.magicbox.common.network;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.util.AppLogs;

public abstract class WebService implements Response.Listener, Response.ErrorListener {

    protected WebServiceListener serviceListener = null;

    protected String tag;

    protected int taskCode;

    public WebService(int taskCode, WebServiceListener serviceListener) {

        this.taskCode = taskCode;
        this.serviceListener = serviceListener;
        tag = String.valueOf(taskCode);

        if (this.serviceListener != null) {
            // onServiceBegin fires while the object is still being constructed, before the
            // subclass constructor body runs and before getData is called.
            serviceListener.onServiceBegin(taskCode);
        }

    }

    public abstract void getData(Object... object);

    /** Sends the request on the app's queue; the reply comes back to onResponse or onErrorResponse. */
    protected void sendRequest(int method, String url, Object body, Class<?> responseClass) {
        new AppHttpClient(MagicBoxApp.appContext).sendGSONRequest(method, url, body, responseClass, WebManager.getHeaders(), this, this, tag);
    }

    protected static WebConstant urls() {
        return MagicBoxApp.getAppInstance().getWebConstantInstance();
    }

    @Override
    public void onResponse(Object response) {

        if (serviceListener != null) {
            // The cast requires the response class passed to sendRequest to be a MasterResponse
            // type. Any other class throws ClassCastException here.
            serviceListener.onServiceSuccess((MasterResponse) response, taskCode);
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        AppLogs.d(AppLogs.TAG, error.toString());
        if (serviceListener != null) {

            // A 400 is checked first, so a bad-request reply with a status code never reaches the
            // timeout or network branches.
            if (error.networkResponse != null && error.networkResponse.statusCode == 400) {
                ValidationError[] validationErrors = null;
                try {
                    validationErrors = getValidationError(new String(error.networkResponse.data, "utf-8"));
                } catch (Exception e) {
                    // an unreadable body is reported as null validation errors
                }

                if (serviceListener != null) {
                    serviceListener.onValidationError(validationErrors, taskCode);

                }
            }else if (error instanceof TimeoutError) {
                serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_time_out), taskCode, 1);
            } else if (error instanceof NetworkError) {
                // Volley's NoConnectionError extends NetworkError, so a missing connection also
                // ends up here with code 2. Timeouts and all other errors both report code 1.
                serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_network), taskCode, 2);
            }else {
                serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, 1);
            }
        }
    }

    private ValidationError[] getValidationError(String objectString) {
        Gson gson = new Gson();
        // Gson expects a JSON array: a body holding two error objects gives a two-element array.
        // Malformed JSON throws, and the caller turns that into null.
        ValidationError[] validationErrors = objectString != null ? gson.fromJson(objectString, ValidationError[].class) : null;
        return validationErrors;
    }

}
