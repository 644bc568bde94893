/*
 * Static entry points that Unity code calls to drive the chat SDK. Every method except
 * setBackGroundCustomColor first calls UnityUtils.checkSetup, then turns string arguments into SDK
 * types where needed and hands off to LobiChat or LobiChatAPI. Asynchronous calls get a callback
 * object built from identifier, gameObject and method, in that order rather than the bridge's own
 * gameObject, method, identifier order. Comma-separated id strings are split on commas without
 * trimming.
 */
package com.melvodor.lobi.sdk.chat.unity;

import com.melvodor.lobi.sdk.chat.LobiChat;
import com.melvodor.lobi.sdk.chat.LobiChatAPI;
import com.melvodor.lobi.sdk.utils.UnityUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class LobiChatBridge {

    /**
     * Unlike the other entry points, this one does not call checkSetup.
     */
    @SuppressWarnings("unused")
    public static void setBackGroundCustomColor(float a, float b, float c) {
        // Do nothing
    }

    public static void setFriendsList(String uids) {
        UnityUtils.checkSetup();
        // A null uids leaves the array null and LobiChat receives null; String.split drops
        // trailing empty strings, so "a,b," gives ["a","b"], while "" gives one empty element
        // [""].
        String[] uidArray = null;
        if (uids != null) {
            uidArray = uids.split(",");
        }
        LobiChat.setFriendsList(uidArray);
    }

    public static void presentGroupList() {
        UnityUtils.checkSetup();
        LobiChat.presentGroupList();
    }

    public static void presentGroupListWithGroupListType(int type) {
        UnityUtils.checkSetup();
        // Only 0 selects Public; any other value, such as 1 or -1, selects Private.
        LobiChat.GroupListType nativeType =
                type == 0 ? LobiChat.GroupListType.Public : LobiChat.GroupListType.Private;
        LobiChat.presentGroupListWithGroupListType(nativeType);
    }

    @SuppressWarnings("unused")
    public static void setPublicChatEnable(boolean enable) {
        UnityUtils.checkSetup();
        LobiChat.setPublicChatEnable(enable);
    }

    public static void setAppLinkListener(String gameObject, String method, String identifier) {
        UnityUtils.checkSetup();
        // Each call builds a new forwarder bound to gameObject and method.
        LobiChat.setAppLinkListener(new AppLinkForwarder(gameObject, method));
    }

    public static void create1on1GroupWithUserExternalId(String gameObject, String method,
            String identifier, String userExId) {
        UnityUtils.checkSetup();
        // The callback's constructor takes identifier first, then gameObject and method, unlike
        // this method's parameter order.
        LobiChat.create1on1GroupWithUserExternalId(userExId,
                new Create1on1GroupCallback(identifier, gameObject, method));
    }

    public static void createGroupWithGroupExId(String gameObject, String method,
            String identifier, String groupExId, String groupName) {
        UnityUtils.checkSetup();
        // Only groupExId and groupName reach the SDK, through openChatWithGroupExternalId rather
        // than a create call, and no callback object is built.
        LobiChat.openChatWithGroupExternalId(groupExId, groupName);
    }

    public static void setGameProfileListener(String gameObject, String method) {
        UnityUtils.checkSetup();
        LobiChat.setGameProfileListener(new GameProfileForwarder(gameObject, method));
    }

    public static void getUnreadGroupCount(String gameObject, String method, String identifier) {
        UnityUtils.checkSetup();
        // Without lastDate the result goes to UnreadGroupCountCallback; the overload below uses
        // UnreadGroupCountByIdCallback instead.
        LobiChatAPI.getUnreadGroupCount(new UnreadGroupCountCallback(identifier, gameObject, method));
    }

    public static void getUnreadGroupCount(String gameObject, String method, String identifier,
            String lastDate) {
        UnityUtils.checkSetup();
        // The overloads differ only by the extra lastDate string, which is passed ahead of the
        // callback.
        LobiChatAPI.getUnreadGroupCount(lastDate,
                new UnreadGroupCountByIdCallback(identifier, gameObject, method));
    }

    public static void unlockStamp(String gameObject, String method, String identifier,
            String stampName) {
        UnityUtils.checkSetup();
        LobiChatAPI.unlockStamp(stampName, new UnlockStampCallback(identifier, gameObject, method));
    }

    public static void askUnlockStamp(String gameObject, String method, String identifier,
            String stampName) {
        UnityUtils.checkSetup();
        LobiChatAPI.askUnlockStamp(stampName,
                new AskUnlockStampCallback(identifier, gameObject, method));
    }

    public static void postChatWithGroupExternalId(String gameObject, String method,
            String identifier, String exGroupId, String message, String filePath) {
        UnityUtils.checkSetup();
        // A null filePath posts with a null file; otherwise the path is wrapped in a File without
        // checking that it exists.
        File file = null;
        if (filePath != null) {
            file = new File(filePath);
        }
        LobiChatAPI.postChatWithGroupExternalId(exGroupId, message, file,
                new PostChatCallback(identifier, gameObject, method));
    }

    public static void createGroupWithExternalId(String gameObject, String method,
            String identifier, String exGroupId, String name) {
        UnityUtils.checkSetup();
        // Creating a group goes through postGroupJoinWithExId with the external id and name.
        LobiChatAPI.postGroupJoinWithExId(exGroupId, name,
                new CreateGroupCallback(identifier, gameObject, method));
    }

    public static void createGroupWithExternalId(String gameObject, String method,
            String identifier, String exGroupId, String name, int ignored1, int ignored2, int ignored3) {
        UnityUtils.checkSetup();
        // Delegates with only the first five arguments, so checkSetup runs twice, once here and
        // once in the overload.
        createGroupWithExternalId(gameObject, method, identifier, exGroupId, name);
    }

    public static void deleteGroupWithExternalId(String gameObject, String method,
            String identifier, String groupExternalId) {
        UnityUtils.checkSetup();
        // The callback receives the delete result for groupExternalId.
        LobiChatAPI.deleteGroupWithExternalId(groupExternalId,
                new DeleteGroupCallback(identifier, gameObject, method));
    }

    public static void joinGroupWithExternalId(String gameObject, String method,
            String identifier, String groupExternalId, String name) {
        UnityUtils.checkSetup();
        // Joining passes both the external id and a name, like the create call above.
        LobiChatAPI.joinGroupWithExternalId(groupExternalId, name,
                new JoinGroupCallback(identifier, gameObject, method));
    }

    public static void partGroupWithExternalId(String gameObject, String method,
            String identifier, String groupExternalId) {
        UnityUtils.checkSetup();
        LobiChatAPI.partGroupWithExternalId(groupExternalId,
                new PartGroupCallback(identifier, gameObject, method));
    }

    public static void updateGroupWithExternalId(String gameObject, String method,
            String identifier, String groupExternalId, String newName, String newDesc) {
        UnityUtils.checkSetup();
        // Both newName and newDesc are passed as given, ahead of the callback.
        LobiChatAPI.updateGroupWithExternalId(groupExternalId, newName, newDesc,
                new UpdateGroupCallback(identifier, gameObject, method));
    }

    public static void addFriendsWithExternalIds(String gameObject, String method,
            String identifier, String commaSeparatedIdList) {
        UnityUtils.checkSetup();
        // commaSeparatedIdList must not be null, since split would throw NullPointerException; ids
        // are not trimmed, so "u1, u2" gives "u1" and " u2", and Arrays.asList returns a
        // fixed-size list backed by the array.
        List<String> friendsExIds = Arrays.asList(commaSeparatedIdList.split(","));
        LobiChatAPI.addFriendsWithExternalIds(friendsExIds,
                new AddFriendsCallback(identifier, gameObject, method));
    }

    public static void addGroupMembersWithExternalIds(String gameObject, String method,
            String identifier, String groupExternalId, String commaSeparatedIdList) {
        UnityUtils.checkSetup();
        // Same splitting as addFriendsWithExternalIds: "m1,m2" yields [m1, m2], and a null list
        // string throws NullPointerException.
        List<String> memberExIds = Arrays.asList(commaSeparatedIdList.split(","));
        LobiChatAPI.addGroupMembersWithExternalIds(groupExternalId, memberExIds,
                new AddGroupMembersCallback(identifier, gameObject, method));
    }

    public static void changeLeaderWithExternalId(String gameObject, String method,
            String identifier, String groupExternalId, String memberExternalId) {
        UnityUtils.checkSetup();
        // Group id comes before member id, the same order kickUserWithExternalId uses.
        LobiChatAPI.changeLeaderWithExternalId(groupExternalId, memberExternalId,
                new ChangeLeaderCallback(identifier, gameObject, method));
    }

    public static void kickUserWithExternalId(String gameObject, String method, String identifier,
            String groupExternalId, String memberExternalId) {
        UnityUtils.checkSetup();
        // Passes the group id, then the member to remove from it.
        LobiChatAPI.kickUserWithExternalId(groupExternalId, memberExternalId,
                new KickUserCallback(identifier, gameObject, method));
    }

    public static void removeFriendWithExternalId(String gameObject, String method,
            String identifier, String userExternalId) {
        UnityUtils.checkSetup();
        // Only the one user id is passed, with no group id.
        LobiChatAPI.removeFriendWithExternalId(userExternalId,
                new RemoveFriendCallback(identifier, gameObject, method));
    }

    /**
     * Takes groupExternalId before identifier, the reverse of the parameter order in the other
     * group methods.
     */
    public static void fetchGroupWithExternalId(String gameObject, String method,
            String groupExternalId, String identifier) {
        UnityUtils.checkSetup();
        LobiChatAPI.fetchGroupWithExternalId(groupExternalId,
                new FetchGroupCallback(identifier, gameObject, method));
    }
}
