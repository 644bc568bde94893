/*
 * Bridges a Unity game to Android services. Unity calls the public methods here, most of which
 * post their work to the UI thread, and results go back to Unity by UnitySendMessage or
 * NativeUtil.SendMessageToUnity, addressed with object and callback names kept in static AppConfig
 * fields. The activity also drives the Noah ad SDK through its listener callbacks and lifecycle
 * hooks, Google Analytics through EasyTracker on start and stop, and crash reporting on resume.
 * initPlugin must run before uuidResquest, uuidToUnity, getLoginInfo or setSession, because its
 * createInstance step builds mLoginManager and the CookieSyncManager instance. Without a prior
 * initPurchase, googlePurchase and getProductList send an error code to Unity instead of reaching
 * the billing helper.
 */
package jp.co.jalmevik.android.plugin.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.IOException;
import java.util.ArrayList;

import jp.co.jalmevik.android.plugin.common.MemoryBroadcastReceiver;
import jp.co.jalmevik.android.plugin.common.NativeUtil;
import jp.co.jalmevik.android.plugin.net.HttpRequest;
import jp.co.jalmevik.android.plugin.usersetting.LocalNotificationManager;
import jp.co.jalmevik.android.plugin.usersetting.NotificationInfo;
import jp.noahapps.sdk.Noah;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.AppHandler;
import unnamed.AppLogger;
import unnamed.JsonUtils;
import unnamed.MainIabHelper;
import unnamed.UserIdStore;
import unnamed.UuidManager;

/**
 * Of the Noah listener methods below, only onCommit, onConnect and onRewardView act on their
 * result; the others have empty bodies.
 */
public class MainActivity extends UnityPlayerActivity implements Noah.OnReviewListener,
Noah.OnConnectedListener, Noah.OnCommittedListener, Noah.OnDeletedListener,Noah.On15minutesListener,
Noah.OnGUIDListener, Noah.OnBannerListener, Noah.OnBannerViewListener,Noah.OnRewardViewListener {

	// Handler
	private AppHandler mAppHandler;

	// HttpRequest
	private HttpRequest mHttpRequest;

	/**
	 * Counts automatic re-commits after a failed Noah commit. There is one counter for all action
	 * ids, and it goes back to 0 on a success or once the retries run out.
	 */
	private int retry = 0;

	// Uuid取得クラス
	private UuidManager mLoginManager;
    
	// 課金クラス
	private MainIabHelper mMainIabHelper;

	// アプリ内広告バナー
	private LinearLayout mBannerLayout = null;
	/**
	 * Holds the Noah reward view. It stays GONE until onRewardView receives a success.
	 */
	private LinearLayout mRewardLayout = null;

	// メモリーのブロードキャストレシーバー
	private MemoryBroadcastReceiver mMemoryBroadcastReceiver = new MemoryBroadcastReceiver();
	
	// アクセストークン
	public static String mAccessToken;
	
	// アクセストークンシークレット
	public static String mAccessTokenSecret;

	@Override
	public void on15minutes() {
		
	}
	@Override
	public void onBanner(int statuscode) {
		
	}
	@Override
	public void onBannerView(int statusCode, View view) {
		
	}
	@Override
	public void onGUID(int statusCode) {
		
	}
	@Override
	public void onDelete(int statusCode) {
		
	}
	@Override
	public void onCommit(int statusCode, String actionId) {
		// Worked trace of a commit that keeps failing. Retry goes 0 to 1 with a re-commit, then 2
		// and 3 with re-commits. On the next failure retry is 3, so it is reset to 0 and nothing
		// is re-sent, which makes four attempts in all.
		switch (statusCode) {
		case Noah.STATUS_SUCCESS:
			// commit成功
			retry = 0;
			break;
		case Noah.STATUS_FAILURE:
			// commit失敗
			
			if (retry < 3){
				// 3回以内なら自動リトライ
				retry ++;
				Noah.commit(actionId);
			} else {
				// 3回以上ならエラーとしてリトライは明示的にしてもらう
				retry = 0;
			}
			break;
		default:
			break;
		}
		
	}
	@Override
	public void onReview(int statusCode) {
		
	}
	@Override
	public void onConnect(int statusCode) {
	    // Both outcomes are logged at error level so they show even when debug logging is off.
	    // Only a success refreshes the Noah GUID from UserIdStore.
	    switch(statusCode){
	    case Noah.STATUS_SUCCESS:
				AppLogger
						.error(this,
								"---------------------------------------Noah connect result: SUCCESS");
				UserIdStore.setNoahGuid(this);
				break;
			case Noah.STATUS_FAILURE:
				AppLogger
						.error(this,
								"---------------------------------------Noah connect result: FAIL");
				break;
			default:
				break;
			}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLogger.debug(this, "onCreate");
		// The super call has to come first so that Unity builds its view tree, which findViewById
		// below then walks.
		super.onCreate(savedInstanceState);
		
		// Set NoahCustomUserId
		UserIdStore.setNoahGuid(this);

		// バナー表示用
		RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		bannerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,
				RelativeLayout.TRUE);
		bannerParams
				.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// The banner layout sits at the top centre and stays GONE until showBanner gives it a
		// view.
		mBannerLayout = new LinearLayout(this);
		mBannerLayout.setVisibility(View.GONE);
		/**
		 * リワードバナー {@link jp.noahapps.sdk.Noah#STATUS_SUCCESS}
		 * で取得できたビューは、親となるレイアウトビューに追加して表示します。
		 */
		RelativeLayout.LayoutParams rewardParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rewardParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
		rewardParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
		mRewardLayout = new LinearLayout(this);
		mRewardLayout.setVisibility(View.GONE);
		// Both ad layouts are added to the parent of the deepest view under the content root, so
		// they draw over the Unity view. Their alignment rules only take effect if that parent
		// lays out as a RelativeLayout.
		View view = NativeUtil.GetLeafView((ViewGroup)findViewById(android.R.id.content));
		ViewGroup relativelayout = ((ViewGroup) view.getParent());
		relativelayout.addView(mBannerLayout, bannerParams);
		relativelayout.addView(mRewardLayout,rewardParams);
	}

	@Override
	public void onStart() {
		AppLogger.debug(this, "onStart");
		super.onStart();
		AppLogger
				.debug(this,
						"EasyTracker.getInstance(this).activityStart(this) start");
		// Google Analytics
		EasyTracker.getInstance(this).activityStart(this);
		AppLogger
				.debug(this,
						"EasyTracker.getInstance(this).activityStart(this) end");
	}

	@Override
	public void onStop() {
		AppLogger.debug(this, "onStop");
		super.onStop();
		AppLogger
				.debug(this,
						"EasyTracker.getInstance(this).activityStop(this) start");
		EasyTracker.getInstance(this).activityStop(this);
		AppLogger
				.debug(this,
						"EasyTracker.getInstance(this).activityStop(this) end");
	}

	@Override
	public void onResume() {
		AppLogger.debug(this, "onResume");
		super.onResume();
		// Registration runs on every resume. Because shouldAutoUploadCrashes returns true, stored
		// crash reports are sent without asking the user.
		CrashManager.register(this, "YOUR_HOCKEYAPP_APP_ID", new CrashManagerListener() {
		    @Override
		    public boolean shouldAutoUploadCrashes() {
		        return true;
		    }
		});		
		UserIdStore.setNoahGuid(this);
		// Noah広告系スタート処理
	    Noah.setDebugMode(AppConfig.NOAH_DEBUG_MODE);
		Noah.connect(this, "YOUR_NOAH_APP_ID", "YOUR_NOAH_API_KEY", 0, "YOUR_NOAH_SECRET_KEY");
	}

	@Override
	public void onPause() {
		AppLogger.debug(this, "onPause");
		super.onPause();
		Noah.onPause();
	}

	@Override
	public void onDestroy() {
		AppLogger.debug(this, "onDestroy");
		super.onDestroy();
		// Billing cleanup runs after the super call. See appDestroy.
		appDestroy();
	}

/**
 * プラグイン初期化
 * 
 * @param is_debug_mode
 * @param appId
 * @param appTitle
 * @param host
 * @param mail
 * @param packageName
 * @param gameObj
 */
	public void initPlugin(final boolean is_debug_mode,final String appId,final String appTitle,final String host,final String mail,final String packageName, final String gameObj){
	    // Unity may call this from a non-UI thread, so the work is posted. AppConfig is filled by
	    // initSetting before createInstance builds the helpers.
	    runOnUiThread(new Runnable(){
			@Override
			public void run() {
				AppLogger.debug(this, "start init plugins in ui thread");
				initSetting(is_debug_mode, appId, appTitle, host, mail,packageName,gameObj);
				createInstance();
			}
	    });
	}
/**
 * UUID取得リクエスト
 */
	public void uuidResquest() {
		AppLogger.debug(this, "uuidResquest");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// mLoginManager is null until the runnable posted by initPlugin has run.
				mLoginManager.getUuid();
			}
		});
	}

	/**
	 * アプリ内ユーザ解析用ID送信
	 */
	public void sendUserId(String userId){
		// The userId argument is not read. The GUID handed to Noah is the UUID held by
		// UserIdStore.
		Noah.setGUID(UserIdStore.getUUID(this));
	}

/**
 * ログインリクエスト
 * 
 */
	public void uuidToUnity() {
		AppLogger.debug(this, "uuidToClient");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mLoginManager.uuidToClient();
			}
		});
	}
	
/**
 * グーグルプレイ広告ID取得
 * @param callback
 */
	public void getAdId(final String callback) {
	    // The advertising ID lookup runs on its own thread because it blocks, and on the main
	    // thread it throws IllegalStateException, as the catch below records.
	    Thread thread = new Thread(new Runnable() {
			public void run() {
				// This stays empty when the user has limited ad tracking or one of the four caught
				// exceptions occurs. In those cases Unity still receives the callback, with an
				// empty string.
				String adId = "";
				try {
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
					if (!adInfo.isLimitAdTrackingEnabled()) {
						adId = adInfo.getId();
					}
				} catch (IOException e) {
					AppLogger.debug(this, "IOException:GooglePlayServicesへの接続が失敗");
				} catch (IllegalStateException e) {
					AppLogger.debug(this, "IllegalStateException:メインスレッドで処理が呼ばれた");
				} catch (GooglePlayServicesNotAvailableException e) {
					AppLogger.debug(this, "GooglePlayServicesNotAvailableException:GooglePlayがデバイスにインストールされていない");
				} catch (GooglePlayServicesRepairableException e) {
					AppLogger.debug(this, "GooglePlayServicesRepairableException:GooglePlayServicesを使ううえでエラー");
				}
				// The target object is AppConfig.UNITY_OBJECT_NAME, which initPlugin sets from its
				// gameObj argument.
				UnityPlayer.UnitySendMessage(AppConfig.UNITY_OBJECT_NAME, callback, adId);
			}
		});
	    
		thread.start();
	}

	
/**
* センサー情報取得（ダミー実装）
*/
	public String getSensorInfo() {
		// The result is always {"accel_x":0,"accel_y":0,"accel_z":0}, or an empty string if
		// building the JSON throws.
		String json = "";
		try {
			JSONObject j = new JSONObject();
			j.put("accel_x", 0);
			j.put("accel_y", 0);
			j.put("accel_z", 0);
			json = j.toString();
		} catch (Exception e) {
			json = "";
		}
		return json;
	}
	
	
	/**
	* プラットフォームからセッションIDを設定
	* 
	* @param sessionId
	*/
    public void setSession(String sessionId){
    	// The whole sessionId string becomes the cookie value for AppConfig.DOMAIN, so it has to
    	// be in name=value form. CookieSyncManager.getInstance throws until createInstance has
    	// run, which happens in initPlugin.
    	AppConfig.SESSION_ID = sessionId;
    	CookieManager cookieManager = CookieManager.getInstance();
    	cookieManager.setAcceptCookie(true);
    	cookieManager.removeExpiredCookie();
    	cookieManager.setCookie(AppConfig.DOMAIN, sessionId);
    	CookieSyncManager.getInstance().sync();
    }

    /**
     * 購入処理
     * @param productId
     * @param callback
     */
    public void googlePurchase(final String productId , final String callback) {
		// The callback is stored in a static field before posting, so the billing helper can
		// report results to it later. Any exception while launching the flow sends "10" to that
		// callback.
		AppConfig.PURCHASE_CALLBACK = callback;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					mMainIabHelper.mainLaunchPurchaseFlow(productId);
				} catch (Exception e) {
					// エラー通知
					NativeUtil.SendMessageToUnity(
							AppConfig.UNITY_PURCHASE_OBJECT_NAME,
							AppConfig.PURCHASE_CALLBACK,
							"10");
				}
			}
		});
    }
    
    /**
     * アプリ内課金の初期化
     * @param unityObjectName
     */
    public void initPurchase(String unityObjectName) {
		AppConfig.UNITY_PURCHASE_OBJECT_NAME = unityObjectName;
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A new helper is built and set up when none exists or the current one does not
				// report billing as supported, so repeated calls reuse a working helper.
				if (mMainIabHelper == null || !mMainIabHelper.isBillingServiceSupported()) {
					mMainIabHelper = new MainIabHelper(NativeUtil.GetUnityActivity());
					mMainIabHelper.mainStartSetup();
				}
			}
		});
    }
    
    /**
     * 未消費のアイテムチェック
     */
    public boolean checkConsumeTransaction() {
		// This is true only when the billing helper exists and reports cached items.
		if (mMainIabHelper != null && mMainIabHelper.checkHasCache()) {
			return true;
		} else {
			return false;
		}
	}
    /**
     * 消費処理
     * @param callback
     */
    public void consumeProduct(String callback) {
		// Owned items are processed only when the helper has a cache. An exception sends "9" to
		// the stored purchase callback.
		AppConfig.PURCHASE_CALLBACK = callback;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (mMainIabHelper != null && mMainIabHelper.checkHasCache()) {
						mMainIabHelper.processOwnedItems();
					}
				} catch (Exception e) {
					AppLogger.error(this, e.toString());
					NativeUtil.SendMessageToUnity(AppConfig.UNITY_PURCHASE_OBJECT_NAME, AppConfig.PURCHASE_CALLBACK,"9");
				}
			}
		});
    }
    
    /**
	 * プロダクト取得
	 * @param callback
	 */
	public void getProductList(final String callback) {
		// コールバックセット
		AppConfig.PURCHASE_PRODUCTLIST_CALLBACK = callback;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// If mMainIabHelper is still null because initPurchase has not run, the
					// exception is caught and "12" is sent.
					mMainIabHelper.loadProductList();
				} catch (Exception e) {
					// 失敗通知
					NativeUtil.SendMessageToUnity(
							AppConfig.UNITY_PURCHASE_OBJECT_NAME,
							AppConfig.PURCHASE_PRODUCTLIST_CALLBACK,
							"12");
				}
			}
		});
	}
	
	/**
	 * グーグルプラットフォーム情報送信
	 * 
	 * @param callback
	 */
	public void getLoginInfo(final String callback) {
		AppLogger.debug(this, "Start get logininfo");
		// The callback name is kept in AppConfig, ready for the login result.
		AppConfig.LOGININFO_CALLBACK = callback;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AppLogger.debug(this, "Start get logininfo in ui thread");
				mLoginManager.getLoginInfo();
			}
		});
	}
	
	
	/**
	 * ローカルノーティフィケーションセット
	 * 
	 * @param info
	 */
	public void setLocalNotification(final String info) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// The expected input is an object with a "notifications" array, and each
					// element is turned into a NotificationInfo. For example, two elements give a
					// list of two. A JSONException is only printed and leaves the scheduled
					// notifications unchanged.
					JSONObject json = new JSONObject(info);
					JSONArray notifyJson = JsonUtils.getJSONArray(json,"notifications");
					int notifyLength = notifyJson.length();
					AppLogger.debug(this, "set notificaition num:"+notifyLength);
					ArrayList<NotificationInfo> notifyinfolist = new ArrayList<NotificationInfo>();
					for (int i = 0; i < notifyLength; i++) {
						NotificationInfo setinfo = NotificationInfo.parse(JsonUtils.getJSONObject(notifyJson, i)); 
						notifyinfolist.add(setinfo);
					}
					// Java overload resolution picks the private ArrayList version, which does the
					// scheduling.
					setLocalNotification(notifyinfolist);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * ローカルノーティフィケーション削除
	 * 
	 * @param notificationid
	 */
	public void removeLocalNotification(final String notificationid) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LocalNotificationManager.removeNotification(notificationid);
			}
		});
	}

	/**
	 * すべてのローカルノーティフィケーション削除
	 */
	public void removeAllLocalNotification() {
		AppLogger.debug(this, "Start remove all localnotifications");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AppLogger.debug(this, "Start remove all localnotifications in ui thread");
				LocalNotificationManager.removeAllNotification();
			}
		});
	}
	

	/**
	 * 共通初期化処理
	 * 
	 * @param is_debug_mode
	 * @param appId
	 * @param appTitle
	 * @param domain
	 * @param mail
	 */
	private void initSetting(boolean is_debug_mode, String appId,
			String appTitle, String domain, String mail,String packageName, String gameObj) {

		// Everything is stored in static AppConfig fields, so later calls anywhere in the plugin
		// read these values.
		AppConfig.APP_ID = appId;
		AppConfig.APP_TITLE = appTitle;
		AppConfig.MAIL_ADDRESS = mail;
		setDomain(domain);
		AppConfig.PACKAGE_NAME = packageName;
		AppConfig.UNITY_OBJECT_NAME = gameObj;
		AppConfig.DEBUG_MODE = is_debug_mode;

	}

	private void appDestroy() {
		if (mMainIabHelper != null) {
			mMainIabHelper.dispose();
		}

		// Setting the field to null makes onActivityResult pass results to super, and makes the
		// purchase methods take their null or exception paths.
		mMainIabHelper = null;
	}

	/**
	 * インスタンス生成
	 */
	private void createInstance() {
		// Construction order matters: HttpRequest needs the handler, and UuidManager needs the
		// HttpRequest. CookieSyncManager is created here for setSession.
		mAppHandler = new AppHandler(this);
		mHttpRequest = new HttpRequest(this, mAppHandler);
		mLoginManager = new UuidManager(this, mHttpRequest);
		CookieSyncManager.createInstance(this);
		// ローカル通知用のインスタンスを生成
		LocalNotificationManager.init(this, mAppHandler);
	}

	/**
	 * ドメイン設定
	 * 
	 * @param domain
	 */
	private void setDomain(String domain) {
		AppConfig.DOMAIN = domain;
		AppConfig.TOP_URL = "http://" + AppConfig.DOMAIN;
		AppConfig.TOP_SSL_URL = "https://" + AppConfig.DOMAIN;
	}

	/** メモリーのブロードキャストレシーバーを登録 */
	public void registerBroadcastReceiver() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_DEVICE_STORAGE_OK);
		iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		iFilter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
		// The receiver is registered on the application context, not the activity.
		getApplicationContext().registerReceiver(mMemoryBroadcastReceiver,
				iFilter);
	}

	/**
	 * ローカル通知をセットする
	 * 
	 * @param notificationInfo
	 */
	private void setLocalNotification(ArrayList<NotificationInfo> notificationInfo) {
		// Existing notifications are cleared only when the new list has entries. An empty list
		// leaves any already scheduled notifications in place.
		if(!notificationInfo.isEmpty()){
			LocalNotificationManager.removeAllNotification();
			for(int n=0;n<notificationInfo.size();n++){
				LocalNotificationManager.setNotification(notificationInfo.get(n));
			}
		}
	}

	/**
	 * アイテム課金結果の処理
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The billing helper gets the first chance at each result, and anything it does not handle
		// falls through to Unity's activity.
		if (mMainIabHelper == null) {
			// if not in-app-purchase, delegate to super.
			super.onActivityResult(requestCode, resultCode, data);
		} else if (!mMainIabHelper.handleActivityResult(requestCode, resultCode,
				data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			AppLogger.debug(this, "onActivityResult handled by billing IABHELper");
		}
	}


	/**
	 * Returns a fixed key string.
	 */
	public String getDataCacheKey() {
		return "YOUR_DATA_CACHE_KEY";
	}

	public void NoahInit() {
		
	}

	/**
	 * 広告セットする
	 */
	public void showBanner() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AppLogger.debug(this, "-------------noah show banner-------------------");
				// A null result leaves the layout unchanged. Otherwise any earlier banner is
				// removed, so only one banner view is shown at a time.
				View v = Noah.getBanner(201);
				if (v != null) {
					mBannerLayout.setVisibility(View.VISIBLE);
					mBannerLayout.removeAllViews();
					mBannerLayout.addView(v);
				}
			}
		});
	}

	/**
	 * 広告をクローズする
	 */
	public void closeBanner() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The old banner view stays inside the hidden layout until showBanner replaces it.
				mBannerLayout.setVisibility(View.GONE);
				Noah.closeBanner();

			}
		});
	}

	/**
	 * 外部広告の表示フラグを取得する
	 */
	public boolean getOfferFlag() {
		return Noah.getOfferFlag();
	}

	/**
	 * 広告バナーの表示フラグを取得する
	 */
	public boolean getBannerFlag() {
		return Noah.getBannerFlag();
	}

	/**
	 * Noahが接続済みかを確認する。
	 */
	public boolean isNoahConnected() {
		return Noah.isConnect();
	}

	/**
	 * オファーを表示する
	 */
	public void showOffer() {
		AppLogger.debug(this, "-------------noah show offer-------------------");
		// Passing null selects the two-argument startOfferActivity call. Unlike showReview, this
		// call is not posted to the UI thread.
		startOfferActivity(null);
	}

	/**
	 * レビューダイアログを表示する
	 */
	public void showReview() {
		AppLogger.debug(this, "-------------noah show review-------------------");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Noah.showReviewDialog();
			}
		});
	}

	/**
	 * オファー画面を起動する
	 */
	private void startOfferActivity(String activityName) {
		// Both branches identify the user to Noah by the UUID from UserIdStore.
		if (activityName != null) {
			Noah.startOfferActivity(UserIdStore.getUUID(this), 0, activityName);
		} else {
			Noah.startOfferActivity(UserIdStore.getUUID(this), 0);
		}
	}

	@Override
	public void onRewardView(int status, View view) {
		// A success replaces any earlier reward view and makes the layout visible. A failure
		// leaves it as it was.
		switch (status) {
		case Noah.STATUS_SUCCESS:
			
			// リワードバナービューの取得に成功
			
		    RelativeLayout.LayoutParams rewardParams = new RelativeLayout.LayoutParams(
		            RelativeLayout.LayoutParams.WRAP_CONTENT,
		            RelativeLayout.LayoutParams.WRAP_CONTENT);
		    rewardParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
		    rewardParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
			mRewardLayout.removeAllViews();
		    mRewardLayout.addView(view,rewardParams);
			mRewardLayout.setVisibility(View.VISIBLE);
			break;
			
		case Noah.STATUS_FAILURE:
			
			// リワードバナービューの取得に失敗
			// 何もしない
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public void onNewIntent(Intent newIntent){
		super.onNewIntent(newIntent);
		// Storing the new intent means later getIntent calls return it rather than the intent that
		// first launched the activity.
		setIntent(newIntent);
	}

}
