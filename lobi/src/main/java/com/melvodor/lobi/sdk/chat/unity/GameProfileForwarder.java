/*
 * Forwards each game-profile JSON string from the chat SDK unchanged to a Unity object, calling
 * the method named at construction through UnityUtils.unitySendMessage.
 */
package com.melvodor.lobi.sdk.chat.unity;

import com.melvodor.lobi.sdk.chat.LobiChat;
import com.melvodor.lobi.sdk.utils.UnityUtils;

final class GameProfileForwarder implements LobiChat.GameProfileCallback {

    final String gameObject;

    final String method;

    GameProfileForwarder(String gameObject, String method) {
        this.gameObject = gameObject;
        this.method = method;
    }

    @Override
    public void onGameProfile(String json) {
        UnityUtils.unitySendMessage(gameObject, method, json);
    }
}
