/*
 * Static entry points for the chat features, all of which reach their result through a datastore,
 * a network call or a screen. Some store settings in AccountDatastore or TransactionDatastore,
 * some send requests through NakamapApi or CoreAPI, and others open screens by passing a path and
 * a Bundle of extras to RootActivity or PathRouter. Extras keys written here, such as
 * target_join_group_exid and target_peek_group_exid, are read back by
 * LobiChatModule.overrideRouting, which picks the chat screen. App-link data and a pending
 * game-profile exid are kept in TransactionDatastore while no listener is set, and are handed over
 * once a listener is registered.
 */
package com.melvodor.lobi.sdk.chat;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.melvodor.lobi.libnakamap.components.PathRouter;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.datastore.TransactionDatastore;
import com.melvodor.lobi.libnakamap.net.CoreAPI;
import com.melvodor.lobi.libnakamap.utils.Log;
import com.melvodor.lobi.libnakamap.value.UserValue;
import com.melvodor.lobi.sdk.LobiCore;
import com.melvodor.lobi.sdk.LobiCoreAPI;
import com.melvodor.lobi.sdk.activity.RootActivity;
import com.melvodor.lobi.sdk.chat.activity.ChatProfileActivity;
import com.melvodor.lobi.sdk.net.NakamapApi;
import com.melvodor.lobi.sdk.utils.UnityUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * チャット関連のAPIを司るクラス
 */
public class LobiChat {

    /**
     * グループリストの表示種別（公開／非公開）
     */
    public static enum GroupListType {
        /** 公開 */
        Public("public"),
        /** 非公開 */
        Private("private");

        /**
         * String form of the tab type, "public" or "private", returned by getValue.
         */
        private final String value;

        private GroupListType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * App Link利用開始コール
     * @param callback アプリリンクコールバックのリスナー
     */
    public static void setAppLinkListener(final AppLinkCallback callback) {
        // The listener is stored before the cache is read, so onAppLink below delivers cached data
        // to it. Passing null still calls onAppLink when a cache exists, which stores the data
        // again and opens the player activity.
        sAppLinkCallback = callback;
        final String cache = (String)TransactionDatastore.getValue("applinkDataCache");
        if (cache != null) {
            onAppLink(cache);
        }
    }

    /**
     * 招待ページを開く
     * @param inviteUrl 招待URL
     */
    public static boolean showInvitation(final String inviteUrl) {
        LobiCore.assertSetup();
        // Returns true when the whole URL matches the invitation pattern and is opened inside the
        // SDK. Any other URL goes to an external ACTION_VIEW activity and returns false, even when
        // no activity can handle it.
        boolean result = true;
        // Lobiの招待URLかどうかで処理を切り替え
        if (Pattern.matches("https?://lobi.co/invite/\\w+", inviteUrl)) {
            Bundle extra = new Bundle();
            extra.putString("path", "/invitation");
            extra.putString("EXTRA_URL", inviteUrl);
            extra.putString("EXTRA_TITLE", " ");
            // When signed in, the root path is started before the invitation path, so the two
            // screens are launched in that order.
            if (LobiCore.isSignedIn()) {
                PathRouter.startPath("/");
            }
            PathRouter.startPath(extra);
            result = true;
        } else {
            try {
                // FLAG_ACTIVITY_NEW_TASK lets the intent start from a context that is not an
                // Activity; a missing handler is only logged.
                LobiCore.sharedInstance().getContext().startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(inviteUrl))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        );
            } catch (final ActivityNotFoundException e) {
                e.printStackTrace();
            }
            result = false;
        }
        return result;
    }

    /**
     * 1対1グループの作成
     * 相手のユーザのexidを指定して、1対1チャットを開始する
     * @param externalId 相手のユーザのexid
     * @param callback リクエスト完了通知
     */
    public static final void create1on1GroupWithUserExternalId(
            final String externalId, final LobiCoreAPI.APICallback callback) {
        LobiCore.assertSetup();
        // The request goes out only when this check returns false. Its outcome reaches the caller
        // through Create1on1GroupCallback, which wraps the given callback.
        if (!LobiCoreAPI.callbackErrorIfCurrentUserNotSet(callback)) {
            NakamapApi.create1on1GroupWithUserExternalId(
                    externalId, new Create1on1GroupCallback(callback));
        }
    }

    /**
     * 指定グループの発言ログを見る
     * @param groupExId グループex ID
     */
    public static void peekChatWithGroupExternalId(final String groupExId) {
        LobiCore.assertSetup();
        final Bundle extra = new Bundle();
        // LobiChatModule.overrideRouting reads this key and opens the chat through
        // ChatActivity.startPeekChatActivity, unless a join exid is also present.
        extra.putString("target_peek_group_exid", groupExId);
        RootActivity.startActivity("/grouplist/chat", extra);
    }

    /**
     * 参加グループリスト表示
     */
    public static final void presentGroupList() {
        RootActivity.startActivity("/grouplist");
    }

    /**
     * 表示するタブ（公開／非公開）を指定してグループリストを表示
     * @param groupListType 非公開タブを開く場合は {@link GroupListType#Private} 。
     */
    public static final void presentGroupListWithGroupListType(final GroupListType groupListType) {
        final Bundle extra = new Bundle();
        // True only for Private; Public stores false.
        extra.putBoolean("open_private_tab", groupListType.equals(GroupListType.Private));
        RootActivity.startActivity("/grouplist", extra);
    }

    /**
     * チャット表示（グループex ID指定）
     * @param groupExId グループex ID
     */
    public static void openChatWithGroupExternalId(final String groupExId, final String groupName) {
        LobiCore.assertSetup();
        final Bundle extra = new Bundle();
        // overrideRouting checks this key before the peek key and passes it, with the name, to
        // ChatActivity.startCreateChatActivity. A null groupName is stored as is.
        extra.putString("target_join_group_exid", groupExId);
        extra.putString("target_join_group_name", groupName);
        RootActivity.startActivity("/grouplist/chat", extra);
    }

    /**
     * チャット表示（グループex ID指定）
     * @param groupId グループID
     */
    public static void openChatWithGroupID(final String groupId) {
        LobiCore.assertSetup();
        final Bundle extra = new Bundle();
        // overrideRouting does not read "gid", so for extras holding only this key its result is
        // false.
        extra.putString("gid", groupId);
        RootActivity.startActivity("/grouplist/chat", extra);
    }

    /**
     * 既存のグループ（group_ex_id指定）に入りつつ、一方でメッセージを送る
     * @param groupExId    グループ ex ID
     */
    public static void openChatWithGroupExternalIdWithMessage(final String groupExId, final String msg) {
        LobiCore.assertSetup();
        // Passes a null group name, so the implementation sets neither pending_group_name nor the
        // name parameter.
        openChatWithGroupExternalIdWithMessageImpl(groupExId, null, msg);
    }

    /**
     * Until the terms-of-use flag is set (read with default false), the exid, optional name and
     * message travel as pending_* extras to the chat screen. After that, the current user's token
     * is used to join the group by exid directly, and GroupJoinCallback receives the user and the
     * message.
     */
    private static void openChatWithGroupExternalIdWithMessageImpl(final String groupExId, final String groupName, final String msg) {
        Log.v("nakamap-sdk", "groupExId: " + groupExId);
        Log.v("nakamap-sdk", "groupName: " + groupName);
        // 利用規約（SDK）が同意済みかどうか
        boolean isAccepted = AccountDatastore.getValue("hasAcceptedTermsOfUse", false);
        if (!isAccepted) {
            // 利用規約（SDK）に同意していない場合は、保留情報を渡してチャット画面に遷移
            Bundle pendingExtra = new Bundle();
            pendingExtra.putString("pending_group_ex_id", groupExId);
            // グループ名が指定されていればパラメータに渡す
            if (groupName != null) {
                pendingExtra.putString("pending_group_name", groupName);
            }
            if (msg != null) {
                pendingExtra.putString("pending_message", msg);
            }
            RootActivity.startActivity("/grouplist/chat", pendingExtra);
        } else {
            // 利用規約（SDK）に同意済みの場合は、グループex IDでグループに参加する
            final Map<String, String> params = new HashMap<String, String>();
            // getToken is called without a null check, so a current user must be set on this
            // branch.
            final UserValue user = AccountDatastore.getCurrentUser();
            params.put("token", user.getToken());
            params.put("group_ex_id", groupExId);
            if (groupName != null) {
                params.put("name", groupName);
            }
            CoreAPI.postGroupJoinWithExId(
                    params,
                    new GroupJoinCallback(null, user, msg));
        }
    }

    /**
     * ゲームプロフィールリスナーの設定
     * @param callback ゲームプロフィールリスナーコールバック
     */
    public static void setGameProfileListener(final GameProfileCallback callback) {
        // The listener is kept in a static field of ChatProfileActivity, and the flag stored next
        // records whether it is non-null.
        ChatProfileActivity.sGameProfileCallback = callback;
        // クラス変数に加えて、有効フラグをTransactionDatastoreにも保存しておく
        TransactionDatastore.setValue("gameProfileCallbackEnabled", callback != null);

        if (callback == null) {
            // nullの場合は保留中のデータも潰す
            TransactionDatastore.deleteValue("gameProfileCallbackPendingExid");
        } else {
            // 保留中のexidがあれば、再びコールバックを飛ばす
            String exid = TransactionDatastore.getValue("gameProfileCallbackPendingExid", null);
            if (!TextUtils.isEmpty(exid)) {
                // The pending exid is deleted before onBackGameProfile runs, so it is delivered at
                // most once; an empty string counts as no pending exid.
                TransactionDatastore.deleteValue("gameProfileCallbackPendingExid");
                ChatProfileActivity.onBackGameProfile(exid);
            }
        }
    }

    /**
     * Lobi内のパブリックチャット有効フラグの設定
     * @param enabled Lobi内パブリックチャットを有効にするかどうか
     */
    public static void setPublicChatEnable(final boolean enabled) {
        TransactionDatastore.setValue("publicChatEnabled", enabled);
    }

    /**
     * ゲームの友達リスト設定関数
     * @param playing_friend_exids ゲームにプレイしている友達のユーザex IDのリスト
     */
    public static void setFriendsList(final String[] playing_friend_exids) {
        // A null array becomes empty, so an empty string is stored. For example, {"a1","b2"} is
        // stored as "a1,b2". The null check runs before assertSetup.
        final String[] exids = (playing_friend_exids == null ? new String[]{} : playing_friend_exids);
        LobiCore.assertSetup();
        // AccountDatastoreにカンマ区切りの文字列として設定
        AccountDatastore.setValue("customFriendListExids", TextUtils.join(",", exids));
    }

    /**
     * アプリリンクリスナーの {@link AppLinkCallback} 。
     * {@link #setAppLinkListener(com.melvodor.lobi.sdk.chat.LobiChat.AppLinkCallback) LobiChat#setAppLinkListener} でセットする前に受け取ったデータはキャッシュされ、セット時に渡される
     */
    public static interface AppLinkCallback {
        /**
         * Lobiに設定したアプリリンクデータを受け取った場合に呼ばれる
         * @param data アプリリンクデータ
         */
        public void onAppLink(final String data);
    }

    /**
     * ゲームプロフィール取得リスナーの {@link GameProfileCallback}
     */
    public static interface GameProfileCallback {
        /**
         * 他ユーザのゲームプロフィールを開く為のCallback
         * @param exid ユーザexid
         */
        public void onGameProfile(final String exid);
    }

    /**
     * With a listener set, the data is delivered and the cache cleared. With none, the cache is
     * overwritten, so only the latest data waits for setAppLinkListener. Both paths then start the
     * player activity.
     */
    static void onAppLink(final String data) {
        final AppLinkCallback cb = sAppLinkCallback;
        if (cb != null) {
            cb.onAppLink(data);
            TransactionDatastore.deleteValue("applinkDataCache");
        } else {
            // 未コール扱いなのでキャッシュする
            TransactionDatastore.setValue("applinkDataCache", data);
        }
        // Unityのプレイヤー画面を開く
        UnityUtils.startUnityPlayerActivity();
    }

    /**
     * The single app-link listener, shared by setAppLinkListener and onAppLink; each new
     * registration replaces the previous one.
     */
    private static AppLinkCallback sAppLinkCallback = null;
}
