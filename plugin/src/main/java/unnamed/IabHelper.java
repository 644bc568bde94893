/*
 * Wraps the in-app billing service: startSetup binds the service and checks support, and the
 * purchase, inventory and consume calls require that check to have succeeded. One async operation
 * runs at a time under a name and flag: a second call throws, except a consume arriving during a
 * consume, which is queued and started when the running one finishes. Purchase results arrive
 * through handleActivityResult; inventory and consume results are posted to the creating thread's
 * looper, and dispose unbinds and drops pending work.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Google Play アプリ内課金サービス (version 3) とのやりとり.
 * 非同期の処理は一度に一つだけ (消費中に届いた消費はその後で行う). 結果はこのオブジェクトを作ったスレッドの Looper で返す.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	public static final String ITEM_TYPE_INAPP = "inapp";

	/**
	 * Entries have the form "code:text" and are split on the slash; getResponseDesc finds one by
	 * its prefix.
	 */
	private static final String[] RESPONSE_DESC = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
			+ "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
	private static final String[] HELPER_DESC = ("0:OK/-1001:Remote exception during initialization/-1002:Bad response received/"
			+ "-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/"
			+ "-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error").split("/");

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnQueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private static final String TAG = "IabHelper";

	private boolean mDebugLog = false;
	private boolean mSetupDone = false;
	private boolean mAsyncInProgress = false;
	/**
	 * Also read by consumeAsync to decide between queueing a consume and starting it.
	 */
	private String mAsyncOperation = "";

	private Context mContext;
	/**
	 * A thread without a looper falls back to the main looper, so the posted callbacks always have
	 * a thread to run on.
	 */
	private Handler mHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;

	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;
	private final LinkedList<Runnable> mPendingConsumes = new LinkedList<Runnable>();

	public IabHelper(Context context) {
		// Only the application context is kept, so the helper holds no reference to an activity.
		mContext = context.getApplicationContext();
	}

	public static String getResponseDesc(int code) {
		// Non-negative codes come from the service table and negative ones from the helper table:
		// -1005 gives "-1005:User cancelled", while 9, absent from both, gives "9:Unknown".
		String[] table = code >= 0 ? RESPONSE_DESC : HELPER_DESC;
		for (String desc : table) {
			if (desc.startsWith(code + ":")) {
				return desc;
			}
		}
		return code + ":Unknown";
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}

	/**
	 * 課金サービスに接続し、アプリ内課金が使えるかを確かめる.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// Only a successful check sets mSetupDone, so a setup that failed can be started again.
		if (mSetupDone) {
			throw new IllegalStateException("IAB helper is already set up.");
		}
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				try {
					int response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Error checking for billing v3 support.");
					// Any response other than OK leaves the helper unusable, since checkSetupDone
					// then throws.
					mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
				} catch (Exception e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
				}
				logDebug("Setup finished: " + result);
				if (listener != null) {
					listener.onIabSetupFinished(result);
				}
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// bindService is tried only when a billing service resolves; otherwise the failure below
		// is reported before startSetup returns, while success is reported later from
		// onServiceConnected.
		if (!mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
				&& mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			return;
		}
		mServiceConn = null;
		if (listener != null) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	public void dispose() {
		logDebug("Disposing.");
		mSetupDone = false;
		// Unbinding happens only if a connection was made; clearing the pending consumes stops
		// queued work from starting later.
		if (mServiceConn != null && mContext != null) {
			mContext.unbindService(mServiceConn);
		}
		mContext = null;
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
		mPendingConsumes.clear();
	}

	private void checkSetupDone(String operation) {
		if (!mSetupDone) {
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}

	private void flagStartAsync(String operation) {
		// Every call that sets the flag must reach endAsync on each path, or all later async calls
		// throw.
		if (mAsyncInProgress) {
			throw new IllegalStateException("Can't start async operation (" + operation + ") because another async operation("
					+ mAsyncOperation + ") is in progress.");
		}
		mAsyncOperation = operation;
		mAsyncInProgress = true;
	}

	public void endAsync() {
		mAsyncOperation = "";
		mAsyncInProgress = false;
	}

	/**
	 * 購入画面を開く. 結果は handleActivityResult に届く.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		checkSetupDone("launchPurchaseFlow");
		// On success this returns with the flag still set; handleActivityResult clears it when the
		// purchase screen answers.
		flagStartAsync("launchPurchaseFlow");
		IabResult result;
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				result = new IabResult(response, "Unable to buy item");
			} else {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
		} catch (Exception e) {
			// Any exception, including a remote failure in getBuyIntent, is reported as
			// IABHELPER_SEND_INTENT_FAILED.
			result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
		}
		// The flag is cleared before the listener is called, so the listener can start another
		// operation.
		endAsync();
		if (listener != null) {
			listener.onIabPurchaseFinished(result, null);
		}
	}

	/**
	 * 購入画面の結果を処理する. このヘルパーの要求でなければ false.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Another request code, or no pending purchase, returns false so the caller can handle the
		// result itself.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Clearing the listener first makes a second delivery of the same result return false.
		mPurchaseListener = null;
		endAsync();
		// A missing RESPONSE_CODE counts as OK.
		int response = data == null ? BILLING_RESPONSE_RESULT_OK : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
		} else if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			try {
				Purchase purchase = new Purchase(ITEM_TYPE_INAPP, data.getStringExtra("INAPP_PURCHASE_DATA"),
						data.getStringExtra("INAPP_DATA_SIGNATURE"));
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
			} catch (Exception e) {
				// If building the Purchase throws, the caller gets IABHELPER_BAD_RESPONSE and a
				// null purchase.
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		} else if (resultCode == Activity.RESULT_OK) {
			// For example, RESULT_OK with RESPONSE_CODE 7 gives IabResult(7, ...), which
			// getResponseDesc describes as "7:Item Already Owned".
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchashing item."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	/**
	 * 所有しているアイテムを取得する (別スレッド).
	 */
	public void queryInventoryAsync(final OnQueryInventoryFinishedListener listener) {
		checkSetupDone("queryInventory");
		flagStartAsync("refresh inventory");
		new Thread(new Runnable() {
			public void run() {
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				Inventory inv = new Inventory();
				try {
					Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
					int response = owned.getInt("RESPONSE_CODE");
					if (response != BILLING_RESPONSE_RESULT_OK) {
						result = new IabResult(response, "Error refreshing inventory (querying owned items).");
						inv = null;
					} else {
						ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						// Purchase data and signatures are paired by index.
						for (int i = 0; i < data.size(); i++) {
							inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
						}
					}
				} catch (Exception e) {
					// Any exception, including a missing list, yields IABHELPER_REMOTE_EXCEPTION
					// and a null inventory.
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory.");
					inv = null;
				}
				// Runs on the worker thread before the callback is posted, so the flag is already
				// clear when the listener runs.
				endAsync();
				final IabResult finalResult = result;
				final Inventory finalInv = inv;
				mHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(finalResult, finalInv);
					}
				});
			}
		}).start();
	}

	/**
	 * 購入したアイテムを消費する (別スレッド).
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		checkSetupDone("consume");
		// Another consume in progress queues this call instead of throwing; any other running
		// operation still makes flagStartAsync throw.
		if ("consume".equals(mAsyncOperation)) {
			mPendingConsumes.add(new Runnable() {
				public void run() {
					consumeAsync(purchase, listener);
				}
			});
			return;
		}
		flagStartAsync("consume");
		new Thread(new Runnable() {
			public void run() {
				IabResult result;
				try {
					int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
				} catch (Exception e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
				}
				final IabResult finalResult = result;
				mHandler.post(new Runnable() {
					public void run() {
						// Runs on the handler thread, so the flag is cleared before the listener
						// and before the next queued consume checks it.
						endAsync();
						listener.onConsumeFinished(purchase, finalResult);
						if (!mPendingConsumes.isEmpty()) {
							// Only one queued consume starts per completion; with three consumes
							// in a row, the second starts after the first finishes and the third
							// after the second.
							mPendingConsumes.remove().run();
						}
					}
				});
			}
		}).start();
	}
}
