/*
 * Coordinates in-app purchases between the billing helper (IabHelper), a game server
 * (ServerBridge) and Unity, which gets every outcome as a string through
 * NativeUtil.SendMessageToUnity. Setup triggers an inventory query. A purchase request first asks
 * the server for a payload; the server's answer comes back through messageHandler and launches the
 * billing flow. A completed purchase is checked against payloadToSku, sent to the server, and
 * consumed once the server's effects arrive. productId, payloadToSku and inventory are shared
 * across these asynchronous steps, so they must run in this order, with one purchase in flight at
 * a time.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

import jp.co.jalmevik.android.plugin.activity.MainActivity;
import jp.co.jalmevik.android.plugin.common.NativeUtil;

import org.json.JSONObject;

public class MainIabHelper{
	// The helper object
	public IabHelper mIabHelper;
    /**
     * Stays false until setup reports success; mainLaunchPurchaseFlow refuses purchases while it
     * is false.
     */
    private boolean billingSupported;
    /**
     * Null until the first inventory query succeeds; processOwnedItems and
     * continueApplyEffectToServer read it without a null check, so they require a finished query.
     */
    private Inventory inventory;
    private Context context;
    private ServerBridge serverBridge;
    /**
     * Product id of the purchase in progress, written before the payload request and read when the
     * payload arrives; a second request in between replaces it.
     */
    private String productId;
    /**
     * Maps each developer payload to the product id requested with it, so a returned purchase can
     * be matched to what was asked for.
     */
    private HashMap<String,String> payloadToSku = new HashMap<String,String>();
    /**
     * Filled from server responses; a key that arrives again overwrites the earlier value.
     */
    private HashMap<String,String> skuPrices = new HashMap<String,String>();
    private HashMap<String,String> pointPrices = new HashMap<String,String>();
	/**
	 * Built on the looper of the thread that constructs this object, so every dispatch below runs
	 * on that thread; returning true marks each message as handled.
	 */
	private Handler messageHandler = new Handler(new Handler.Callback()  {
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG,"receive msg = "+msg.what);
			Object obj = msg.obj;
			switch (msg.what) {
			case MSG_PAYLOAD_OK:
				dispatchPayload(MainIabHelper.this, obj);				
				break;
			case MSG_PAYLOAD_NG:
				dispatchPurchaseError(MainIabHelper.this, obj);
				break;
			case MSG_APPLYEFFECT_OK:
				// msg.obj must be a ServerResponse.PurchaseData here, otherwise the cast throws.
				ServerResponse.PurchaseData data = (ServerResponse.PurchaseData)obj;
				dispatchEffects(MainIabHelper.this, data);
				break;
			case MSG_APPLYEFFECT_NG:
				dispatchConsumeError(MainIabHelper.this, obj);
				break;
			case MSG_PRODUCTLIST_OK:
				dispatchProductList(MainIabHelper.this, obj);
				break;
			case MSG_PRODUCTLIST_NG:
				dispatchEmptyList(MainIabHelper.this, obj);
				break;
			default:
				break;
			}
			return true;
		}
	});
	public MainIabHelper(Context context){
		this.context = context;
        mIabHelper = new IabHelper(context);
        // The context must be a MainActivity; the cast throws for any other Context.
        serverBridge = new ServerBridge((MainActivity)context,mIabHelper,this);
        serverBridge.setHandler(messageHandler);
	}
	

    public void mainStartSetup(){
    	IabHelper.OnIabSetupFinishedListener callBack = new SetupListener();
    	// Setup is asynchronous; on success the listener goes on to query the inventory.
    	mIabHelper.startSetup(callBack);
    }
	/******************mainStartSetup相关开始*******************************/
	private class SetupListener implements 
	IabHelper.OnIabSetupFinishedListener{
		@Override
		public void onIabSetupFinished(IabResult result) {
	        // On failure no inventory query runs, so inventory stays null.
	        if (!result.isSuccess()) {
                billingSupported = false;	            // Oh noes, there was a problem.
	            Log.e(TAG, "Problem setting up in-app billing:" + result);
	            return;
	        }else{
                billingSupported = true;
	        }
	        
	        // IAB is fully set up. Now, let's get an inventory of stuff we own.
	        mainQueryInventoryAsync();
		}    	
	}
    
    /******************StartSetup相关结束*******************************/
    
    /******************QueryInventory相关开始*******************************/
    public void mainQueryInventoryAsync()
    {
    	Log.d(TAG, "Start queryInventoryAsync");
        IabHelper.OnQueryInventoryFinishedListener callBack = new InventoryListener();
        mIabHelper.queryInventoryAsync(callBack);
    }
    private class InventoryListener implements 
    IabHelper.OnQueryInventoryFinishedListener{

		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
	        Log.e(TAG, "Query inventory finished.");
	        	        
	        // A failed query leaves the previous inventory in place, which is null on the first
	        // run.
	        if (result.isFailure()) {
	            Log.e(TAG, "queryInventory result failure");	        	  
	            return;
	        }
	        Log.d(TAG, "Query inventory was successful.");
	        setInventory(MainIabHelper.this, inventory);

	        Log.d(TAG, "Initial inventory query finished; enabling main UI.");
	 
		}
    	      	
    }
    /******************QueryInventory相关结束*******************************/
    
    
	/********************dispatchPayload 相关开始・将purchase数据发送到GooglePlay********************/
	public final static int MSG_PAYLOAD_OK = 1;
	public final static int MSG_PAYLOAD_NG = 2;
	public final static int MSG_APPLYEFFECT_OK = 3;
	public final static int MSG_APPLYEFFECT_NG = 4;
	public final static int MSG_PRODUCTLIST_OK = 5;
	public final static int MSG_PRODUCTLIST_NG = 6;
	/**
	 * Static dispatchers take the helper explicitly so the handler callback can reach its private
	 * methods.
	 */
	public static void dispatchPayload(MainIabHelper obj,Object data){
		obj.launchPayloadPurchase(data);		
	}
	
	private final void launchPayloadPurchase(Object obj){
		ServerResponse.PurchaseData data = (ServerResponse.PurchaseData)obj;
		String payload = data.getPayload();
		Log.d(TAG,"+++++get payload from server;paylaod:"+payload+";productId:"+productId);
        // Recorded before launching so continueApplyEffectToServer can later accept the purchase
        // carrying this payload.
        payloadToSku.put(payload, productId);
        // Create callback
        IabHelper.OnIabPurchaseFinishedListener callBack = new PurchaseFinishListener();
		// 10001 is the request code; the activity's result must be passed on through
		// handleActivityResult for the flow to complete.
		mIabHelper.launchPurchaseFlow((MainActivity) context, productId,
				10001, callBack, payload);		
	}
	/********************dispatchPayload 相关结束********************/

	
    public boolean handleActivityResult(int requestCode, int resultCode, Intent intent){
        // Returns whether IabHelper recognized and handled the result.
        return mIabHelper.handleActivityResult(requestCode, resultCode, intent);    	
    }

    /******************startPurchase相关开始*******************************/
    public void mainLaunchPurchaseFlow(String sku){
        // Without successful setup Unity gets "11" and no server request is made.
        if(!isBillingServiceSupported()){
            NativeUtil.SendMessageToUnity(AppConfig.UNITY_PURCHASE_OBJECT_NAME, AppConfig.PURCHASE_CALLBACK, "11");
        }else{
               // A null or empty sku falls back to Google Play's static test product id.
               if(TextUtils.isEmpty(sku)){
            	   sku = "android.test.purchased";
                }
                Log.d(TAG, "+++++start main purchase; productID=" + sku);
                productId = sku;
                // No billing flow starts here; it begins when the server's payload arrives as
                // MSG_PAYLOAD_OK, while MSG_PAYLOAD_NG sends "error" to Unity.
                serverBridge.getPayloadFromServer();
        }
    }    
    
    /******************startPurchase相关结束*******************************/
    
    /*******************OnIabPurchaseFinishedListener相关开始*****************************/
    private class PurchaseFinishListener implements IabHelper.OnIabPurchaseFinishedListener {

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
    {
        Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

        if (result.isFailure()) {
            Log.e(TAG, "purchase result failure");
            // The failure kind is taken from substrings of the message: already owned gives "5",
            // user cancel gives "cancelled", anything else "7". When the message is empty, neither
            // a Unity callback nor endAsync happens.
            if (!TextUtils.isEmpty(result.getMessage())){
                if(result.getMessage().contains("Item Already Owned")){
                    NativeUtil.SendMessageToUnity(AppConfig.UNITY_PURCHASE_OBJECT_NAME, AppConfig.PURCHASE_CALLBACK, "5");
                }else if(result.getMessage().contains("User canceled")){
                    NativeUtil.SendMessageToUnity(AppConfig.UNITY_PURCHASE_OBJECT_NAME, AppConfig.PURCHASE_CALLBACK, "cancelled");
                }else{
                    NativeUtil.SendMessageToUnity(AppConfig.UNITY_PURCHASE_OBJECT_NAME, AppConfig.PURCHASE_CALLBACK, "7");
                }
            	mIabHelper.endAsync();
            }
            return;
        }

        // Success goes on only if the purchase matches its recorded payload.
        continueApplyEffectToServer(purchase);	
    }
    }    
    /*******************OnIabPurchaseFinishedListener相关结束****************************************/
    
    /*********************applyEffectToServer相关内容－－－开始*********************************/
    private final void applyEffects(ServerResponse.PurchaseData data){
    	String[] itemList = data.getEffectArray();
    	JSONObject prices = data.getPriceJson();
    	JSONObject points = data.getPointJson();
        storePrices(prices);
        storePoints(points);
    	Log.d(TAG, "+++effect Array:" + itemList.toString());
        // The purchase is consumed in both branches; with an empty effect list Unity first gets
        // "error", and then the consume listener sends its own result, "1" if consumption
        // succeeds.
        if (itemList != null && itemList.length > 0) {
            Log.d(TAG, "Purchase is" + payloadToSku.get(data.getPurchase().getDeveloperPayload()) + ". Starting consumption.");
            mainConsumeAsync(data.getPurchase());
        }else{
        	// inform Unity the purchase failed
            NativeUtil.SendMessageToUnity(AppConfig.UNITY_PURCHASE_OBJECT_NAME, AppConfig.PURCHASE_CALLBACK, "error");
            mainConsumeAsync(data.getPurchase());
        }
    }
    
    /**
     * Copies every key of the JSON; for example {"a":"100"} stores a mapped to "100". A null
     * object is ignored.
     */
    private final void storePrices(JSONObject json){
        if(json != null){
            Iterator<String> keys = json.keys();
            while(keys.hasNext()){
                String key = keys.next();
                skuPrices.put(key, JsonUtils.getString(json, key));
            }
        }
    }

    private final void storePoints(JSONObject json){
        if(json != null){
            Iterator<String> keys = json.keys();
            while(keys.hasNext()){
                String key = keys.next();
                pointPrices.put(key, JsonUtils.getString(json, key));
            }
        }
    }
    /*********************applyEffectToServer相关内容－－－结束*********************************/

    /********************dispatchEffects 相关开始********************/
    public static void dispatchEffects(MainIabHelper obj,ServerResponse.PurchaseData data){
		obj.applyEffects(data);		
	}	
	/********************dispatchEffects 相关结束********************/


    /********************consume相关开始********************/
    public void mainConsumeAsync(Purchase purchase){
        // Create callback
        IabHelper.OnConsumeFinishedListener callBack = new ConsumeListener();
    	mIabHelper.consumeAsync(purchase, callBack);
    }
    
    private class ConsumeListener implements 
    IabHelper.OnConsumeFinishedListener{
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
	        Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
	        // A purchase whose payload has no record gives a null purchasedID, so it fails the
	        // match below.
	        String pPayload = purchase.getDeveloperPayload();
	        String pSku = purchase.getSku();
	        String purchasedID = getPayloadToSku(MainIabHelper.this).get(pPayload);
	        // On a mismatch Unity receives nothing for this purchase.
	        if(!pSku.equals(purchasedID)){
	        		Log.d(TAG,"consumed item is not the same as purchased Item");
	        }else{
	        	if(result.isSuccess()){
	        		// Removing the consumed purchase keeps checkHasCache and processOwnedItems
	        		// from offering it again.
	        		getInventory(MainIabHelper.this).erasePurchase(purchase);
	        		NativeUtil.SendMessageToUnity(AppConfig.UNITY_PURCHASE_OBJECT_NAME, AppConfig.PURCHASE_CALLBACK, SUCCESS_CALLBACK_MESSAGE);
	        	}else{	
	        		NativeUtil.SendMessageToUnity(AppConfig.UNITY_PURCHASE_OBJECT_NAME, AppConfig.PURCHASE_CALLBACK, "error");	        		
	        	}
	    		Log.d(TAG,"end consume");	        	
	        }
		}
    }
    /********************consume相关结束********************/

    /********************dispatchConsumeError相关开始********************/
    public static void dispatchConsumeError(MainIabHelper obj,Object data){
		obj.sendConsumeError(data);		
	}
	/**
	 * The message object is ignored; Unity always gets "error".
	 */
	private final void sendConsumeError(Object obj){
		NativeUtil.SendMessageToUnity(AppConfig.UNITY_PURCHASE_OBJECT_NAME, AppConfig.PURCHASE_CALLBACK, "error");
	}
	/********************dispatchConsumeError相关结束********************/

	/********************dispose相关开始********************/
	public void dispose(){
		mIabHelper.dispose();
		// After dispose no other method that uses mIabHelper may be called, since the field is
		// null.
		mIabHelper = null;
	}
	/********************dispose相关结束********************/
	
    /********************processOwnedItems相关开始********************/
	public void processOwnedItems(){
		
        // Sends "9" when no in-app purchases are cached; otherwise each owned purchase is
        // resubmitted to the server.
        if (inventory.getPurchasesByType("inapp").isEmpty()) {
            Log.e(TAG, "++++inventory is empty");
            NativeUtil.SendMessageToUnity(AppConfig.UNITY_PURCHASE_OBJECT_NAME, AppConfig.PURCHASE_CALLBACK, "9");
        }else{
        	int skuSize = inventory.getOwnedSkus().size();        	
            Log.d(TAG, "++++inventory has skus size:"+skuSize);
        	for(int i = 0 ;i < skuSize;i++){
        		String productID = inventory.getOwnedSkus().get(i);
        		Purchase purchase = inventory.getPurchase(productID);
        		// Registers the payload first so that purchases from earlier sessions, unknown to
        		// payloadToSku, pass the match in continueApplyEffectToServer.
        		payloadToSku.put(purchase.getDeveloperPayload(), productID);
        		continueApplyEffectToServer(purchase);
        	}
        }
		
	}
    /********************processOwnedItems相关结束********************/
	/**
	 * @return the inventory of the given helper
	 */
	public static Inventory getInventory(MainIabHelper obj) {
		return obj.inventory;
	}

	/**
	 * Same as launchPayloadPurchase, but the caller supplies both product id and payload instead
	 * of waiting for the server message.
	 */
	public void continueGooglePurchase(String productID,String payload) {
		Log.d(TAG,"+++++get payload from server;paylaod:"+payload);
        productId = productID;
        payloadToSku.put(payload, productId);
        // Create callback
        IabHelper.OnIabPurchaseFinishedListener callBack = new PurchaseFinishListener();
		mIabHelper.launchPurchaseFlow((MainActivity) context, productId,
				10001, callBack, payload);
	}
	public void continueApplyEffectToServer(Purchase purchase){
		String pPayload = purchase.getDeveloperPayload();
        String pSku = purchase.getSku();
        String purchasedID = payloadToSku.get(pPayload);
        // Only a purchase whose sku equals the id recorded for its payload proceeds; e.g. payload
        // p1 recorded for gem10 with purchase sku gem10 is cached and sent, and any other
        // combination is silently dropped.
        if(pSku.equals(purchasedID)){
		inventory.addPurchase(purchase);
		serverBridge.applyEffectToServer(purchase);
        }
	}
	
	/**
	 * @return whether in-app billing is supported
	 */
	public boolean isBillingServiceSupported() {
		return billingSupported;
	}
	
	public boolean checkHasCache(){
		// Null-safe, unlike processOwnedItems, so it can be called before the inventory query
		// completes.
		return this.inventory != null && !inventory.getPurchasesByType("inapp").isEmpty();
	}

	public void enableDebugLogging(boolean enableDebugLogging) {
		mIabHelper.enableDebugLogging(enableDebugLogging);
	}
	/**
	 * @param data the inventory to set
	 */
	public static void setInventory(MainIabHelper obj,Inventory data) {
		obj.inventory = data;
	}

	/**
	 * @param data the billingSupported to set
	 */
	public static void setBillingSupported(MainIabHelper obj,boolean data) {
		obj.billingSupported = data;
	}

	/**
	 * @return the payloadToSku
	 */
	public static HashMap<String,String> getPayloadToSku(MainIabHelper obj) {
		return obj.payloadToSku;
	}

	public void loadProductList(){
		serverBridge.loadProductList();
	}

	public static void dispatchProductList(MainIabHelper obj,Object data){
		obj.sendProductList(data);		
	}
	
	private final void sendProductList(Object obj) {
		// msg.obj must be a ServerResponse.PurchaseData; its list string goes to Unity on the
		// product-list callback.
		String productlist = ((ServerResponse.PurchaseData)obj).getProductListString();
		NativeUtil.SendMessageToUnity(AppConfig.UNITY_PURCHASE_OBJECT_NAME, AppConfig.PURCHASE_PRODUCTLIST_CALLBACK, productlist);	        		
	}
	
	public static void dispatchEmptyList(MainIabHelper obj,Object data){
		obj.sendEmptyProductList(data);		
	}
	
	private final void sendEmptyProductList(Object data) {
		// An empty string tells Unity the product list could not be loaded.
		NativeUtil.SendMessageToUnity(AppConfig.UNITY_PURCHASE_OBJECT_NAME, AppConfig.PURCHASE_PRODUCTLIST_CALLBACK, "");
	}

	private final void sendPurchaseError(Object data){
		NativeUtil.SendMessageToUnity(AppConfig.UNITY_PURCHASE_OBJECT_NAME, AppConfig.PURCHASE_CALLBACK, "error");
		
	}

	public static void dispatchPurchaseError(MainIabHelper obj,Object data){
		obj.sendPurchaseError(data);		
	}
	
	/**
	 * Code Unity receives when consumption of a matched purchase succeeds.
	 */
	public static final String SUCCESS_CALLBACK_MESSAGE = "1";
	// Debug tag, for logging
	final static String TAG = "MainIabHelper";
}
