package com.melvodor.lobi.sdk.chat.unity;

import com.melvodor.lobi.sdk.LobiCoreAPI;
import com.melvodor.lobi.sdk.utils.UnityUtils;

import org.json.JSONObject;

/**
 * Only a result of 0 counts as success, reported without the response; any other code sends an
 * error message that includes the response.
 */
final class ChangeLeaderCallback implements LobiCoreAPI.APICallback {
    final String identifier;

    final String gameObject;

    final String callbackMethod;

    ChangeLeaderCallback(String identifier, String gameObject, String callbackMethod) {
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
