/*
 * Routes the HttpRequest result codes on the main thread: codes 1 and 3 start the next UuidManager
 * step, while the others end in a UnitySendMessage call to UNITY_OBJECT_NAME. Callback names are
 * read from AppConfig at the time each message is handled.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.unity3d.player.UnityPlayer;

import jp.co.jalmevik.android.plugin.activity.MainActivity;

/**
 * HttpRequest の結果を受け取り、次のリクエストか Unity のコールバックに渡す.
 * 1: ネットワーク情報取得成功 2: 失敗 3: UUID 発行成功 4: 失敗 5: 時刻のずれ 6: ログイン成功 7: 失敗
 */
public class AppHandler extends Handler {
	private MainActivity mActivity;

	public AppHandler(MainActivity activity) {
		// Bound to the main looper, so handleMessage runs on the main thread whichever thread
		// sends the message.
		super(Looper.getMainLooper());
		mActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		AppLogger.debug(this, "handleMessage " + msg.what);
		switch (msg.what) {
		case 1:
			UuidManager.getInstance().requestPublication();
			break;
		case 3:
			UuidManager.getInstance().uuidToClient();
			break;
		case 2:
		case 4:
		case 5:
			// The code is sent as text, so Unity receives, for example, "5" for a time mismatch.
			UnityPlayer.UnitySendMessage(AppConfig.UNITY_OBJECT_NAME, AppConfig.UUID_ERROR_CALLBACK, String.valueOf(msg.what));
			break;
		case 6:
			// msg.obj must be a String; any other type throws ClassCastException here.
			AppConfig.SESSION_ID = (String) msg.obj;
			UnityPlayer.UnitySendMessage(AppConfig.UNITY_OBJECT_NAME, AppConfig.LOGININFO_CALLBACK, AppConfig.SESSION_ID);
			break;
		case 7:
			// A failed login reuses the login callback with an empty string rather than a separate
			// error callback.
			UnityPlayer.UnitySendMessage(AppConfig.UNITY_OBJECT_NAME, AppConfig.LOGININFO_CALLBACK, "");
			break;
		default:
			break;
		}
	}
}
