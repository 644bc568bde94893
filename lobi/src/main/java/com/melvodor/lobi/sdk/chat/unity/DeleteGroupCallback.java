package com.melvodor.lobi.sdk.chat.unity;

import com.melvodor.lobi.sdk.LobiCoreAPI;
import com.melvodor.lobi.sdk.utils.UnityUtils;

import org.json.JSONObject;

/**
 * The first constructor argument is the caller's identifier, used to tag the message sent to
 * Unity.
 */
final class DeleteGroupCallback implements LobiCoreAPI.APICallback {

    final String identifier;

    final String gameObject;

    final String callbackMethod;

    DeleteGroupCallback(String identifier, String gameObject, String callbackMethod) {
        this.identifier = identifier;
        this.gameObject = gameObject;
        this.callbackMethod = callbackMethod;
    }

    @Override
    public void onResult(int result, JSONObject response) {
        String message;
        // Only a result of 0 counts as success, and the success message then leaves out the
        // response body.
        if (result == 0) {
            message = UnityUtils.defaultSuccessMessage(identifier, result);
        } else {
            message = UnityUtils.errorMessage(identifier, result, response);
        }
        UnityUtils.unitySendMessage(gameObject, callbackMethod, message);
    }
}
