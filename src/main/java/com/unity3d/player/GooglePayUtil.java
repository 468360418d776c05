/*
 * Wraps the Play Billing client for the Unity host and reports every outcome through
 * IGooglePayUpdateListener. The constructor connects, and once setup returns OK it notifies the
 * listener and queries owned in-app and subscription purchases. Purchases in the PURCHASED state,
 * whether from that query or from a billing flow started by Pay, are stored by token, logged as an
 * AppsFlyer purchase event and passed to the listener; the caller then consumes them by token with
 * ConsumeAsync. Every billing request goes through executeServiceRequest, which reconnects first
 * when the service is down. The price, product ID and context sent with the event are those from
 * the latest QuerySkuDetailsAsync call.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.test.espresso.core.internal.deps.guava.collect.ImmutableList;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The instance is registered as the billing client's PurchasesUpdatedListener, so results of Pay's
 * billing flows arrive in onPurchasesUpdated. _CurrencyCode, read in PayBuriedPoint, is not
 * declared here and so comes from the superclass.
 */
public class GooglePayUtil extends UnityPlayerActivityExtend implements PurchasesUpdatedListener
{
    private BillingClient _billingClient;
    /**
     * Host activity passed to launchBillingFlow.
     */
    private Activity _activity;

    // These tokens that have been (or are in the process of being) consumed.
    private Set<String> _tokensToBeConsumed = new HashSet<>();
    /**
     * Holds the PURCHASED purchases by token. It is cleared on each successful purchase query, so
     * a token missing from the latest query drops out. CheckToken, GetSku and ConsumeAsync only
     * know tokens held here.
     */
    private Map<String, Purchase> _mapTokenPurchase = new HashMap<>();

    public IGooglePayUpdateListener _listener;
    /**
     * Set true only after setup returns OK and false on disconnect; executeServiceRequest uses it
     * to decide whether to reconnect first.
     */
    private boolean _IsServiceConnected;

    //上传DATA
    private String isPrice = "";
    /**
     * Price, product ID and context are captured by QuerySkuDetailsAsync and reused for every
     * purchase event that handlePurchase logs until the next such call.
     */
    private String isProductID = "";
    private android.content.Context isContext = null;

    /**
     * Keeps the INAPP query result so the nested SUBS callback can report it; the overall query
     * outcome is judged by this code alone.
     */
    BillingResult _billingResult = null;
    List<Purchase> _purchaseList = null;
    /**
     * Start time of the current query, reset before each of the two queries, so the logged
     * milliseconds cover just one request.
     */
    long _queryPurchasesTime = 0;

    /**
     * Callback contract for the host: setup, per-purchase success, consume success, raw response
     * codes and failures all arrive through it.
     */
    public interface IGooglePayUpdateListener
    {
        void onGooglePayClientSetupFinished();
        void onGooglePayConsumeSuccess(BillingResult billingResult, String purchaseToken , String google_verify);
        void onGooglePayPurchaseSuccess(Purchase purchases);
        void onResponseCode(int code);
        void onFail(String tag, String msg);
    }

    /**
     * Builds the client with pending purchases enabled and starts connecting; the connection is
     * asynchronous, so the setup callback and first purchase query happen later and only on an OK
     * result.
     */
    public GooglePayUtil(Activity act, IGooglePayUpdateListener listener)
    {
        this._activity = act;
        this._listener = listener;
        this._billingClient = BillingClient.newBuilder(act).setListener(this).enablePendingPurchases().build();

        Log.i("TAG", "Starting setup.");

        // Runs only after a successful setup: the listener hears of readiness before the purchases
        // already owned are queried.
        Runnable runable = new Runnable() {
            @Override
            public void run() {
                _listener.onGooglePayClientSetupFinished();
                Log.i("TAG", "GooglePay服务已就位，进行查询订单.");
                queryPurchases();
            }
        };

        startServiceConnection(runable);
    }

    /**
     * Forwards every setup response code to the listener. executeOnSuccess runs only on OK; on any
     * other code it is dropped, and no retry happens here.
     */
    private void startServiceConnection(final Runnable executeOnSuccess) {
        this._billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                _listener.onResponseCode(billingResult.getResponseCode());
                Log.i("TAG", "startConnection finished. Response code: " + billingResult.getResponseCode());

                // 设置完成回调
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i("TAG", "startConnection Success 连接成功!");
                    // Set before running the queued request, so requests it triggers run directly
                    // instead of reconnecting again.
                    _IsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // 断开连接回调
                _listener.onFail("TAG", "Disconnected 断开链接!");
                // The next executeServiceRequest call will reconnect before running its request.
                _IsServiceConnected = false;
            }
        });
    }

    /**
     * While disconnected, the request is handed to startServiceConnection and runs only if that
     * reconnect returns OK.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (_IsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }


    /**
     * Queries INAPP purchases, then, if subscriptions are supported, SUBS purchases, appending
     * them to the same list. For example, INAPP OK with 2 purchases and SUBS OK with 1 passes 3
     * on; a SUBS error reports onFail and passes only the 2.
     */
    private void queryPurchases(){
        this._purchaseList = null;

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Taken inside the runnable so the timing excludes any reconnect.
                _queryPurchasesTime = System.currentTimeMillis();

                _billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                            Log.i("TAG",
                                    String.format(
                                            "INAPP 查询列表返回 code: %s size: %s, 消耗时间: %s ms",
                                            billingResult.getResponseCode(),
                                            list.size(),
                                            System.currentTimeMillis() - _queryPurchasesTime));


                            _billingResult = billingResult;
                            _purchaseList = list;

                            // Checked only after the INAPP answer, so the SUBS query always
                            // follows it and never runs in parallel.
                            if (checkAreSubscriptionsSupported()) {
                                _queryPurchasesTime = System.currentTimeMillis();

                                _billingClient.queryPurchasesAsync(
                                    QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                                    new PurchasesResponseListener() {
                                        @Override
                                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                            Log.i("TAG",
                                                    String.format(
                                                            "SUBS 查询列表返回 code: %s size: %s, 消耗时间: %s ms",
                                                            billingResult.getResponseCode(),
                                                            list.size(),
                                                            System.currentTimeMillis() - _queryPurchasesTime));


                                            // A SUBS failure is reported but does not fail the
                                            // whole query; the INAPP purchases still go through.
                                            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                                _listener.onFail("TAG", String.format("SUBS 查询列表返回错误响应 code: %s", billingResult.getResponseCode()));
                                            }else{
                                                _purchaseList.addAll(list);
                                            }

                                            onQueryPurchasesFinished(_billingResult, _purchaseList);
                                        }
                                    }
                                );
                            } else {
                                Log.i("TAG", "不支持订阅");

                                // With no SUBS query, an INAPP error is reported here;
                                // onQueryPurchasesFinished then stops on that code.
                                if (_billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                    _listener.onFail("TAG", String.format("INAPP 查询列表返回错误响应 code: %s", _billingResult.getResponseCode()));
                                }

                                onQueryPurchasesFinished(_billingResult, _purchaseList);
                            }
                        }
                    }
                );
            }
        });
    }

    /**
     * A synchronous check; only an OK code counts as supported.
     */
    private boolean checkAreSubscriptionsSupported() {
        BillingResult billingResult = _billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * On a null client or a non-OK code only the code is forwarded. On OK the token map is cleared
     * before the list is replayed, so it afterwards holds only what this query returned.
     */
    private void onQueryPurchasesFinished(BillingResult result, List<Purchase> purchases) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (_billingClient == null || result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            _listener.onResponseCode(result.getResponseCode());
            return;
        }

        Log.i("TAG", "查询成功!");

        // Update the UI and purchases inventory with new list of purchases
        this._mapTokenPurchase.clear();

        // Reuses the new-purchase path, so each owned PURCHASED item again triggers
        // onGooglePayPurchaseSuccess and an AppsFlyer event.
        onPurchasesUpdated(result, purchases);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        _listener.onResponseCode(billingResult.getResponseCode());
        int responseCode = billingResult.getResponseCode();
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i("TAG", "onPurchasesUpdated() - 用户取消购买流程");
                _listener.onFail("TAG", String.format("onPurchasesUpdated() - 上次购买物品未消耗 code: %s 重新 queryPurchases", billingResult.getResponseCode()));
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                queryPurchases();
                break;
            default:
                _listener.onFail("TAG", String.format("onPurchasesUpdated() - 返回未知错误 code: %s", billingResult.getResponseCode()));
        }
    }

    /**
     * Only PURCHASED items are stored and announced. PENDING ones are logged but not stored, so
     * they cannot be consumed until a later update reports them PURCHASED; other states are
     * ignored.
     */
    private void handlePurchase(Purchase purchase)
    {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
        {
            //map token
            this._mapTokenPurchase.put(purchase.getPurchaseToken(), purchase);
            PayBuriedPoint(isContext, isPrice,isProductID);
            _listener.onGooglePayPurchaseSuccess(purchase);
        }
        //It's a pending purchase;
        else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)
        {
            Log.i("TAG", "未完成购买-已挂起");
        }
    }

    /**
     * The token must be in the map, meaning it came through handlePurchase. google_verify is not
     * read here and is only passed back to onGooglePayConsumeSuccess.
     */
    public void ConsumeAsync(String token, final String  google_verify)
    {
        if(!CheckToken(token)){
            this._listener.onFail("TAG", String.format("检查订单未购买: %s", token));
            return;
        }

        final Purchase purchase = this._mapTokenPurchase.get(token);

        // The map key is the purchase's own token, so this checks the same value the caller passed
        // in.
        if (_tokensToBeConsumed.contains(purchase.getPurchaseToken())) {
            Log.i("TAG", "消耗商品已使用,正在跳过...");
            return;
        }

        // Recorded before the request is sent, so a second call while the first is in flight is
        // skipped. Tokens are never removed, so a later call for the same token is skipped even
        // after a failed consume.
        _tokensToBeConsumed.add(purchase.getPurchaseToken());

        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                // On success the token stays in the map, and CheckToken keeps returning true until
                // the next successful query clears it.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i("TAG", "消耗成功.");
                    _listener.onGooglePayConsumeSuccess(billingResult, purchaseToken, google_verify);
                } else {
                    Log.i("TAG", "消耗失败.");

                    _listener.onFail("TAG", String.format("onConsumeResponse 消耗失败: code = %s , msg = %s , purchaseToken = %s", billingResult.getResponseCode(), billingResult.getDebugMessage(), purchaseToken));
                }
            }
        };

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                _billingClient.consumeAsync(consumeParams, onConsumeListener);
            }
        };

        executeServiceRequest(runnable);
    }


    /**
     * True only for PURCHASED tokens seen since the last successful query.
     */
    public boolean CheckToken(String token)
    {
        return this._mapTokenPurchase.containsKey(token);
    }

    /**
     * Returns the first product ID of the stored purchase. The token must be in the map: for an
     * unknown token, get returns null and getSkus throws NullPointerException.
     */
    public String GetSku(String token)
    {
        Purchase purchase = this._mapTokenPurchase.get(token);
        return purchase.getSkus().get(0);
    }

    /**
     * The results go straight to the caller's listener; this class keeps no product details, so
     * the caller must pass one back to Pay. productList must be non-empty.
     */
    public void QuerySkuDetailsAsync(final List<QueryProductDetailsParams.Product> productList, final String  isPrice, final Context isContext, final ProductDetailsResponseListener listener)
    {

        this.isPrice=isPrice;
        // Reads zza from the first product only; an empty list throws IndexOutOfBoundsException
        // before any request is made.
        this.isProductID=productList.get(0).zza();
        Log.i("TAG", String.format("QuerySkuDetailsAsync isPrice : %s, isProductID : %s", this.isPrice, this.isProductID));
        this.isContext=isContext;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams
                        .newBuilder()
                        .setProductList(productList)
                        .build();

                Log.i("TAG", "QuerySkuDetailsAsync queryProductDetailsAsync");
                _billingClient.queryProductDetailsAsync(queryProductDetailsParams, listener);
            }
        };


        executeServiceRequest(runnable);
    }

    // Handle pay
    public void Pay(final ProductDetails productDetails)
    {
        // Launches the flow for one product. The returned BillingResult is not checked; the
        // outcome arrives later in onPurchasesUpdated.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ImmutableList productDetailsParamsList =
                        ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
                BillingFlowParams billingFlowParams = BillingFlowParams
                        .newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();
                _billingClient.launchBillingFlow(_activity, billingFlowParams);

                Log.i("TAG", "launchBillingFlow , 调用窗口..." );
            }
        };

        executeServiceRequest(runnable);
    }


    /**
     *
     * @param context   是當前的 活动
     * @param price     商品的价格
     * @param productID 商品的ID
     */
    public void PayBuriedPoint(Context context,String price, String productID)
    {

        Log.i("TAG " ,
                String.format(" 购买价格  ====  %s     购买ID  ==== %s", price, productID));


        // Revenue is sent as the price string as given. Any exception thrown while building or
        // logging the event is swallowed, so a tracking failure does not stop handlePurchase from
        // notifying the listener.
        try {
            Map<String, Object> eventParams = new HashMap<String, Object>();
            eventParams.put(AFInAppEventParameterName.REVENUE, price);
            eventParams.put(AFInAppEventParameterName.CONTENT_ID, productID);
            eventParams.put(AFInAppEventParameterName.CURRENCY,_CurrencyCode);

            AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.PURCHASE, eventParams);
        }catch (Exception Ex){
        }

    }



}
