package com.melvodor.lobi.sdk.chat.unity;

import com.melvodor.lobi.sdk.LobiCoreAPI;
import com.melvodor.lobi.sdk.utils.UnityUtils;

import org.json.JSONObject;

/**
 * Reports the fetch outcome to Unity, tagging it with the identifier held in apiName.
 */
final class FetchGroupCallback implements LobiCoreAPI.APICallback {

    final String apiName;

    final String gameObject;

    final String callbackMethod;

    FetchGroupCallback(String apiName, String gameObject, String callbackMethod) {
        this.apiName = apiName;
        this.gameObject = gameObject;
        this.callbackMethod = callbackMethod;
    }

    @Override
    public void onResult(int result, JSONObject response) {
        String message;
        // Unlike the delete and leader callbacks, success here includes the response, so Unity
        // receives the fetched group data.
        if (result == 0) {
            message = UnityUtils.successMessage(apiName, result, response);
        } else {
            message = UnityUtils.errorMessage(apiName, result, response);
        }
        UnityUtils.unitySendMessage(gameObject, callbackMethod, message);

    }
}
