/*
 * Tests in-app purchase through MainActivity against an InAppBillingService bound via Robolectric
 * and the local GameServer. The order is initPlugin, then installPlayStore, then initPurchase.
 * googlePurchase asks the server first and then opens the purchase screen as an IntentSender
 * request with code 10001. The result comes back through onActivityResult and is reported to the
 * server and consumed. Outcomes reach Unity as "Purchase.<callback>(<value>)". Setting
 * server.maintenance makes the server refuse, which leaves purchases owned;
 * checkConsumeTransaction tells whether any remain.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.UuidManagerTest.awaitUnity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.unity3d.player.UnityPlayer;

import jp.co.jalmevik.android.plugin.activity.MainActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class MainIabHelperTest {
	private GameServer server;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		server = GameServer.get();
		// Billing state outlives an activity, as the restart test relies on, so it is reset here
		// so each test starts owning nothing.
		InAppBillingService.reset();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		activity.initPlugin(false, "app", "Game", "127.0.0.1", "a@b.c", activity.getPackageName(), "Game");
		UnityPlayer.messages.clear();
	}

	/** Google Play's billing service on the device, bound through Robolectric. */
	private void installPlayStore() {
		// Robolectric resolves no bind intent by default. The ResolveInfo makes this intent
		// resolvable, and the binder from a set-up service is returned when it is bound. Without
		// this, initPurchase leaves billing unsupported (see the "11" result).
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = InAppBillingService.class.getName();
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(bind, info);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", InAppBillingService.class.getName()),
				Robolectric.setupService(InAppBillingService.class).onBind(bind));
	}

	private void initPurchase() throws Exception {
		installPlayStore();
		activity.initPurchase("Purchase");
		// Binding and setup finish asynchronously, so the main looper is run 100 times with 10 ms
		// pauses, about a second, for background work to post back.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}


	/** Unity buys; the purchase screen opens. */
	private ShadowActivity.IntentSenderRequest buy(String sku) throws Exception {
		// The previous request is kept so the loop waits for a new one. After 400 rounds it
		// returns whatever is last, possibly the old request.
		ShadowActivity.IntentSenderRequest before = shadowOf(activity).getLastIntentSenderRequest();
		activity.googlePurchase(sku, "OnPurchase");
		for (int i = 0; i < 400 && shadowOf(activity).getLastIntentSenderRequest() == before; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return shadowOf(activity).getLastIntentSenderRequest();
	}

	@Test
	public void aPaidPurchaseGoesToTheServerIsConsumedAndUnityGetsOne() throws Exception {
		initPurchase();
		// The screen is requested with 10001, the code the tests pass back to onActivityResult.
		assertEquals(10001, buy("coin_100").requestCode);
		// A paid result for coin_100 must reach the server, give OnPurchase(1) and leave nothing
		// to consume.
		activity.onActivityResult(10001, Activity.RESULT_OK, InAppBillingService.pay(activity.getPackageName(), "coin_100"));
		assertEquals("1", awaitUnity("Purchase.OnPurchase("));
		assertFalse(activity.checkConsumeTransaction());
	}

	@Test
	public void afterARestartEveryLeftoverPurchaseIsAppliedAndConsumed() throws Exception {
		initPurchase();
		for (String sku : new String[] {"coin_100", "coin_500"}) {
			// Each sku gets its server step while the server is up, then the server refuses the
			// report. Unity gets "error" and the purchase stays owned, so two are left over.
			server.maintenance = false;
			buy(sku);
			server.maintenance = true;
			activity.onActivityResult(10001, Activity.RESULT_OK, InAppBillingService.pay(activity.getPackageName(), sku));
			assertEquals("error", awaitUnity("Purchase.OnPurchase("));
			UnityPlayer.messages.clear();
		}
		server.maintenance = false;
		// The activity is destroyed and built anew; the leftover purchases survive in billing and
		// are found after the new initPurchase.
		controller.pause().stop().destroy();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.initPlugin(false, "app", "Game", "127.0.0.1", "a@b.c", activity.getPackageName(), "Game");
		initPurchase();
		assertTrue(activity.checkConsumeTransaction());

		activity.consumeProduct("OnConsume");
		// This waits for both consume callbacks, up to 400 × 25 ms; each leftover purchase must
		// give OnConsume(1).
		for (int i = 0; i < 400 && UnityPlayer.messages.size() < 2; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertEquals("[Purchase.OnConsume(1), Purchase.OnConsume(1)]", UnityPlayer.messages.toString());
		assertFalse(activity.checkConsumeTransaction());
	}

	@Test
	public void getProductListGivesTheServersListOrEmpty() throws Exception {
		// before billing is set up, the product-list callback is told of the failure
		activity.getProductList("OnProducts");
		// Before initPurchase the product-list callback gets "12".
		assertEquals("12", awaitUnity("Purchase.OnProducts("));
		UnityPlayer.messages.clear();

		initPurchase();
		activity.getProductList("OnProducts");
		// The second entry of the server's product array is coin_100.
		assertEquals("coin_100", new JSONArray(awaitUnity("Purchase.OnProducts(")).getJSONObject(1).getString("product_id"));

		server.maintenance = true;
		UnityPlayer.messages.clear();
		activity.getProductList("OnProducts");
		// A refused server gives an empty string.
		assertEquals("", awaitUnity("Purchase.OnProducts("));
	}

	@Test
	public void aPurchaseTheServerRefusedStaysOwnedAndIsConsumedLater() throws Exception {
		initPurchase();
		buy("coin_500");
		server.maintenance = true;
		activity.onActivityResult(10001, Activity.RESULT_OK, InAppBillingService.pay(activity.getPackageName(), "coin_500"));
		assertEquals("error", awaitUnity("Purchase.OnPurchase("));
		// The refused purchase stays owned and counts as unconsumed.
		assertTrue(activity.checkConsumeTransaction());

		// the store still holds it: buying it again is refused
		server.maintenance = false;
		UnityPlayer.messages.clear();
		activity.googlePurchase("coin_500", "OnPurchase");
		// The store refuses the second purchase, and Unity gets "5".
		assertEquals("5", awaitUnity("Purchase.OnPurchase("));

		UnityPlayer.messages.clear();
		activity.consumeProduct("OnConsume");
		// consumeProduct applies and consumes the held purchase, giving OnConsume(1) and leaving
		// nothing.
		assertEquals("1", awaitUnity("Purchase.OnConsume("));
		assertFalse(activity.checkConsumeTransaction());
	}

	@Test
	public void cancelledAndOtherBillingFailures() throws Exception {
		initPurchase();
		buy("coin_100");
		// RESULT_CANCELED gives "cancelled"; RESULT_OK carrying RESPONSE_CODE 6 gives "7".
		activity.onActivityResult(10001, Activity.RESULT_CANCELED, new Intent());
		assertEquals("cancelled", awaitUnity("Purchase.OnPurchase("));

		UnityPlayer.messages.clear();
		buy("coin_100");
		activity.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 6));
		assertEquals("7", awaitUnity("Purchase.OnPurchase("));
	}

	@Test
	public void refusedPayloadUnsupportedBillingAndNoHelper() throws Exception {
		activity.googlePurchase("coin_100", "OnPurchase");
		// Before initPurchase a purchase gives "10"; after initPurchase without the Play Store
		// bound it gives "11", with nothing to consume.
		assertEquals("10", awaitUnity("Purchase.OnPurchase("));

		activity.initPurchase("Purchase");
		UnityPlayer.messages.clear();
		activity.googlePurchase("coin_100", "OnPurchase");
		assertEquals("11", awaitUnity("Purchase.OnPurchase("));
		assertFalse(activity.checkConsumeTransaction());
	}

	@Test
	public void aRefusedPayloadIsAnErrorAndDestroyUnbindsTheService() throws Exception {
		initPurchase();
		// With the server refusing before the store is asked, the purchase ends in "error".
		server.maintenance = true;
		activity.googlePurchase("coin_100", "OnPurchase");
		assertEquals("error", awaitUnity("Purchase.OnPurchase("));

		controller.pause().stop().destroy();
		// Destroying the activity must unbind the single billing connection.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}
}
