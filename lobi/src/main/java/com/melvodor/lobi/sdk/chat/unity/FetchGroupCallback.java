package com.melvodor.lobi.sdk.chat.unity;

import com.melvodor.lobi.sdk.LobiCoreAPI;
import com.melvodor.lobi.sdk.utils.UnityUtils;

import org.json.JSONObject;

/**
 * Reports the fetch outcome to Unity, tagging it with the caller's identifier.
 */
final class FetchGroupCallback implements LobiCoreAPI.APICallback {

    final String identifier;

    final String gameObject;

    final String callbackMethod;

    FetchGroupCallback(String identifier, String gameObject, String callbackMethod) {
        this.identifier = identifier;
        this.gameObject = gameObject;
        this.callbackMethod = callbackMethod;
    }

    @Override
    public void onResult(int result, JSONObject response) {
        String message;
        // Unlike the delete and leader callbacks, success here includes the response, so Unity
        // receives the fetched group data.
        if (result == 0) {
            message = UnityUtils.successMessage(identifier, result, response);
        } else {
            message = UnityUtils.errorMessage(identifier, result, response);
        }
        UnityUtils.unitySendMessage(gameObject, callbackMethod, message);

    }
}
