package com.melvodor.lobi.sdk.chat.unity;

import com.melvodor.lobi.sdk.LobiCoreAPI;
import com.melvodor.lobi.sdk.utils.UnityUtils;

import org.json.JSONObject;

/**
 * The first constructor argument is the caller's identifier, stored as apiName and used to tag the
 * message sent to Unity.
 */
final class DeleteGroupCallback implements LobiCoreAPI.APICallback {

    final String apiName;

    final String gameObject;

    final String callbackMethod;

    DeleteGroupCallback(String apiName, String gameObject, String callbackMethod) {
        this.apiName = apiName;
        this.gameObject = gameObject;
        this.callbackMethod = callbackMethod;
    }

    @Override
    public void onResult(int result, JSONObject response) {
        String message;
        // Only a result of 0 counts as success, and the success message then leaves out the
        // response body.
        if (result == 0) {
            message = UnityUtils.defaultSuccessMessage(apiName, result);
        } else {
            message = UnityUtils.errorMessage(apiName, result, response);
        }
        UnityUtils.unitySendMessage(gameObject, callbackMethod, message);
    }
}
