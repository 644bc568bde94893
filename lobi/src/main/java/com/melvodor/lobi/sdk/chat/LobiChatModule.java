/*
 * Registers the chat screens with PathRouter and decides how an intent given together with a
 * RootActivity is routed. overrideRouting handles two cases. One is an ACTION_VIEW app link on the
 * client's custom scheme, whose decoded path goes to LobiChat.onAppLink. The other is extras
 * written by LobiChat that open a chat to join or to peek.
 */
package com.melvodor.lobi.sdk.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.melvodor.lobi.libnakamap.components.PathRouter;
import com.melvodor.lobi.sdk.LobiCore;
import com.melvodor.lobi.sdk.activity.RootActivity;
import com.melvodor.lobi.sdk.chat.activity.ChatActivity;
import com.melvodor.lobi.sdk.chat.activity.ChatProfileActivity;
import com.melvodor.lobi.sdk.chat.activity.community.CommunityActivity;
import com.melvodor.lobi.sdk.chat.activity.community.SearchCommunityActivity;
import com.melvodor.lobi.sdk.chat.activity.group.GroupListActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class LobiChatModule {

    /**
     * Maps four paths to activities; the "/grouplist" path used by LobiChat opens
     * GroupListActivity.
     */
    public static void registerPath() {
        PathRouter.registerPath("/grouplist", GroupListActivity.class);
        PathRouter.registerPath("/community", CommunityActivity.class);
        PathRouter.registerPath("/community/search", SearchCommunityActivity.class);
        PathRouter.registerPath("/chat_profile", ChatProfileActivity.class);
    }

    public static boolean overrideRouting(final RootActivity activity, final Intent intent) {
        // Stays true for every ACTION_VIEW intent, including ones whose scheme or host does not
        // match. It becomes false only for other intents that have no extras or neither group
        // exid.
        boolean result = true;
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();

            String scheme = "nakamapapp-" + LobiCore.sharedInstance().getClientId();
            if (scheme.equals(uri.getScheme()) && "app".equals(uri.getHost())) {
                try {
                    final String prefix = "nakamapapp-" + LobiCore.sharedInstance().getClientId() + "://app/";
                    String uriStr = URLDecoder.decode(uri.toString(), "UTF-8");
                    if (uriStr.indexOf(prefix) == 0) {
                        final String data = uriStr.substring(prefix.length());
                        Log.v("nakamap-sdk", "received app link data: " + data);
                        LobiChat.onAppLink(data);
                    }
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }

                // Finishes the activity whenever scheme and host match, even if decoding failed or
                // no data was passed on.
                activity.finish();
            }
        } else {
            Bundle extra = intent.getExtras();
            if (extra == null) {
                result = false;
            } else {
                String peekGroupExId = extra.getString("target_peek_group_exid");
                String joinGroupExId = extra.getString("target_join_group_exid");
                String joinGroupName = extra.getString("target_join_group_name");

                // The join exid takes precedence, so extras carrying both keys open the join flow
                // rather than the peek.
                if (joinGroupExId != null) {
                    ChatActivity.startCreateChatActivity(joinGroupExId, joinGroupName);
                } else if (peekGroupExId != null) {
                    ChatActivity.startPeekChatActivity(peekGroupExId);
                } else {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Returns a version string fixed in the source.
     */
    public static String versionName() {
        return "6.4.3";
    }
}
