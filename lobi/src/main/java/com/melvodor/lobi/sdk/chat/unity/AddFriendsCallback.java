package com.melvodor.lobi.sdk.chat.unity;

import com.melvodor.lobi.sdk.LobiCoreAPI;
import com.melvodor.lobi.sdk.utils.UnityUtils;

import org.json.JSONObject;

/**
 * Reports the added friends to Unity. An error carries the server's answer.
 */
final class AddFriendsCallback implements LobiCoreAPI.APICallback {

    final String identifier;

    final String gameObject;

    final String callbackMethod;

    AddFriendsCallback(String identifier, String gameObject, String callbackMethod) {
        this.identifier = identifier;
        this.gameObject = gameObject;
        this.callbackMethod = callbackMethod;
    }

    @Override
    public void onResult(int result, JSONObject response) {
        String message;
        if (result == 0) {
            message = UnityUtils.defaultSuccessMessage(identifier, result);
        } else {
            message = UnityUtils.errorMessage(identifier, result, response);
        }
        UnityUtils.unitySendMessage(gameObject, callbackMethod, message);
    }
}
