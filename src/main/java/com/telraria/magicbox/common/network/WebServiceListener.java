/*
 * Callbacks that a caller implements to follow a web-service call. Each callback gets the taskCode
 * of the call, so one listener can serve several calls and tell their results apart.
 */
package com.telraria.magicbox.common.network;

import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;

public interface WebServiceListener {

    void onServiceBegin(int taskCode);

    void onServiceSuccess(MasterResponse masterResponse, int taskCode);

    void onServiceError(String message, int taskCode, int errorStatusCode);

    void onValidationError(ValidationError[] validationErrors, int taskCode);
}
