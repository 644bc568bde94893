/*
 * Static helpers that Unity-side code calls for device facts and small actions. Most reach the
 * platform through UnityPlayer.currentActivity via GetUnityActivity, so they need a live Unity
 * activity. Results return as plain booleans and numbers, while events flow the other way through
 * SendMessageToUnity.
 */
package jp.co.jalmevik.android.plugin.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Debug;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import unnamed.RootChecker;

/**
 *
 * ネイティブ側からUnity側への特殊処理
 *
 *
 */
public final class NativeUtil {

	/**
	 *
	 * 根底となるViewを抽出して返します。
	 *
	 * @param root
	 * @return View
	 *
	 */
	public static View GetLeafView(View root)
	{
		// Depth-first search for the first view that is not a ViewGroup. For example, a
		// FrameLayout holding an empty LinearLayout and then a SurfaceView returns the
		// SurfaceView: the empty group yields null and the loop moves on.
		if (root instanceof ViewGroup)
		{
			ViewGroup viewGroup = (ViewGroup) root;
			for (int i = 0; i < viewGroup.getChildCount(); ++i)
			{
				View child = GetLeafView(viewGroup.getChildAt(i));
				if (child != null)
				{
					return child;
				}
			}

			// A ViewGroup with no leaf anywhere below it gives null.
			return null;
		}

		return root;
	}

	/**
	 *
	 * Unityのアクティビティを返します
	 *
	 * @return Activity
	 *
	 */
	public static Activity GetUnityActivity()
	{
		return UnityPlayer.currentActivity;
	}

	/**
	 *
	 * UNITYにイベントを送信します。
	 *
	 */
	public static void SendMessageToUnity( final String objectName, final String callback, String message )
	{
		// メッセージが設定されていない場合は、空文字をとします。
		if( objectName != null && callback != null ) {
			// Reached only when both objectName and callback are non-null; otherwise the call
			// sends nothing.
			if( message == null )
				message = "";

			Log.d( "send unity message", "obj:" + objectName + "  callback:" + callback + "  message:" + message );

			UnityPlayer.UnitySendMessage( objectName, callback, message );
		}
	}

	/**
	 * 渡された文字列をコピーします
	 *
	 * @param text
	 */
	public static void SetPasteBoard(final String text)
	{
		final Activity activity = GetUnityActivity();
		// The clipboard write is posted to the UI thread, so the copy happens after this method
		// returns.
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				ClipboardManager cm = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setPrimaryClip(
						ClipData.newPlainText("public.txt", text)
						);
			}
		});
	}

	/**
	 *
	 * 指定したパッケージがインストール済みかどうか
	 *
	 * @return
	 */
	public static boolean checkAppInstall(String uri) {
		boolean isInstalled = false;
		Activity activity = GetUnityActivity();
	    try {
	        // The argument is a package name; NameNotFoundException means not installed and leaves
	        // the result false.
	        activity.getPackageManager().getApplicationInfo(uri, 0 );
	        isInstalled = true;
	    } catch( PackageManager.NameNotFoundException e ){
	    }



	    return isInstalled;
	}

	/**
	 *
	 * マナーモードかどうか
	 *
	 * @return
	 */
	public static boolean checkIsMannerMode() {
		AudioManager audio = (AudioManager)GetUnityActivity().getSystemService(Context.AUDIO_SERVICE);
		boolean is_manner = false;
		// Silent and vibrate both count as manner mode; normal ringer mode and any other value
		// give false.
		switch( audio.getRingerMode() )
		{
		case AudioManager.RINGER_MODE_SILENT: //サイレントモード
		case AudioManager.RINGER_MODE_VIBRATE: //バイブレーションモード
			is_manner = true;
			break;
		}
		return is_manner;
	}

	/**
	 * rootが取れているかどうかを確認します
	 *
	 * @return
	 */
	public static boolean checkRoot() {
		Activity activity = GetUnityActivity();
		RootChecker rootChecker = new RootChecker(activity);
		return rootChecker.checkRoot();
	}

	/**
	 * 外部ストレージの残り容量を取得します
	 *
	 * @return
	 */
	public static long getFreeExternalStrageSize() {

		long availableExternalSize = 0;

		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{
		    /*外部メモリが使用可能な場合*/
			availableExternalSize = Environment.getExternalStorageDirectory().getFreeSpace();

		}

		// Converts bytes to kilobytes by integer division: 5,000,000 free bytes give 4882. Storage
		// that is neither mounted nor mounted read-only gives 0.
		return availableExternalSize / 1024;
	}

	/**
	 * ヒープ確保サイズを取得します
	 *
	 * @return
	 */
	public static float getHeapSize() {
		// Native heap size in bytes, widened to float.
		return Debug.getNativeHeapSize();
	}

	/**
	 * 端末の空きメモリ量を取得します
	 *
	 * @return
	 */
	public static float getUsedHeapSize() {
		ActivityManager am = (ActivityManager)GetUnityActivity().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);

		// Returns the system-wide available memory in bytes from MemoryInfo.availMem, converted to
		// float.
		return mi.availMem;

	}


	/**
	 * ネット接続の状態を確認します
	 *
	 * @return
	 */
	public static boolean isConnected(){
		boolean is_avail = false;
		ConnectivityManager cm = (ConnectivityManager)GetUnityActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives false.
		if (cm.getActiveNetworkInfo() != null) {
			is_avail = cm.getActiveNetworkInfo().isConnected();
		}
		return is_avail;
	}
}
