/*
 * Listens for storage broadcasts and forwards only the low-internal-storage case to Unity, calling
 * the AppConfig memory-alert object and callback with a fixed text; media-mounted and storage-OK
 * actions do nothing.
 */
package jp.co.jalmevik.android.plugin.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import unnamed.AppConfig;

/**
 * 内部メモリアラートの受信クラス
 */
public class MemoryBroadcastReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if(action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
            //SDカードがマウントされている
        } else if(action.equals(Intent.ACTION_DEVICE_STORAGE_OK)) {
            //内部メモリの残りが十分であることを検知
        } else if(action.equals(Intent.ACTION_DEVICE_STORAGE_LOW)) {
            //内部メモリの残りが少ないことを検知
            UnityPlayer.UnitySendMessage(AppConfig.UNITY_MEMORYALERT_OBJECT_NAME, AppConfig.ALERT_LOW_MEMORY_CALLBACK, "Android Low Memory!!");
        }

    }

}
