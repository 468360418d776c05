/*
 * Wraps the Google Play Billing client for in-app purchases and reports every outcome to an
 * IGooglePayUpdateListener. The constructor builds the client with this object as the purchase
 * listener and connects. Once setup succeeds, it tells the listener and loads the purchases the
 * account already holds. Every billing call goes through executeServiceRequest, which runs at once
 * while connected and otherwise reconnects first. Purchased items, whether found by a query or by
 * a live purchase, are stored by token, logged to AppsFlyer and passed to the listener.
 * ConsumeAsync later consumes only tokens in that store, and each token at most once per instance.
 */
package com.melbetec.basketball;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GooglePayUtil extends UnityPlayerActivityExtend implements PurchasesUpdatedListener {
    /**
     * Receives every setup result, response code, failure message, purchase and consume result
     * produced here.
     */
    public IGooglePayUpdateListener _listener;
    private BillingClient _billingClient;
    private Activity _activity;
    /**
     * Set to true only by an OK setup and cleared on disconnect; executeServiceRequest reads it to
     * decide whether to reconnect first.
     */
    private boolean _IsServiceConnected;
    /**
     * Tokens whose consume has already been requested. Entries are never removed, so a repeated
     * ConsumeAsync for the same token returns early.
     */
    private Set<String> _tokensToBeConsumed = new HashSet<>();
    /**
     * Maps a purchase token to a purchase in PURCHASED state. Filled by handlePurchase, and
     * cleared before each successful query result is applied.
     */
    private Map<String, Purchase> _mapTokenPurchase = new HashMap<>();
    /**
     * Price, first SKU ID and context saved by the latest QuerySkuDetailsAsync and sent by
     * PayBuriedPoint for each purchase. They stay empty or null until that call is made.
     */
    private String isPrice = "";
    private String isContentID = "";
    private Context isContext = null;
    public GooglePayUtil(Activity _activity, IGooglePayUpdateListener _listener) {
        this._activity = _activity;
        this._listener = _listener;
        // Because of enablePendingPurchases, purchases in PENDING state reach handlePurchase and
        // are only logged there, without being stored or reported.
        _billingClient = BillingClient.newBuilder(_activity)
                .setListener(this)
                .enablePendingPurchases()  // 注意：这行一定要。
                .build();
        Log.i("TAG", "Starting setup.");
        // This Runnable runs only after an OK setup. On any other code, the listener receives just
        // that response code.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                _listener.onGooglePayClientSetupFinished();
                Log.i("TAG", "GooglePay服务已就位，进行查询订单.");
                queryPurchases();
            }
        });
    }
    private void startServiceConnection(final Runnable executeOnSuccess)
    {
        // The connection is made asynchronously. The callback passes the setup code to the
        // listener for every result, before checking it.
        _billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                _listener.onResponseCode(billingResult.getResponseCode());
                Log.i("TAG", "Setup finished. Response code: " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i("TAG", "Success 连接成功!");
                    _IsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }
            @Override
            public void onBillingServiceDisconnected() {

                _listener.onFail("TAG","Disconnected 断开链接!");
                // With the flag cleared, the next executeServiceRequest reconnects and runs its
                // request only if that setup succeeds.
                _IsServiceConnected = false;
            }

        });
    }
    /**
     * While connected, the request runs at once on the caller's thread. Otherwise it is handed to
     * startServiceConnection, and it is dropped if the new setup returns anything other than OK.
     */
    private void executeServiceRequest(Runnable runnable)
    {
        if (_IsServiceConnected)
        {
            runnable.run();
        }
        else
        {
            startServiceConnection(runnable);
        }
    }

    private void queryPurchases()
    {
        this.executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                // Synchronous query of in-app purchases; the elapsed time in milliseconds is
                // logged.
                Purchase.PurchasesResult purchasesResult = _billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                Log.i("TAG", String.format("查询内购消耗时间: %s ms", System.currentTimeMillis() - time));
                Log.i("TAG", String.format("查询内购返回 code: %s size: %s", purchasesResult.getResponseCode(), purchasesResult.getPurchasesList().size()));
                // When subscriptions are supported, subscription purchases are appended to the
                // in-app result's own list, so both go through the same handling. The in-app
                // response code itself is checked later, in onQueryPurchasesFinished.
                if (checkAreSubscriptionsSupported()) {
                    long subscriptionTime = System.currentTimeMillis();
                    final Purchase.PurchasesResult subscriptionResult = _billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    Log.i("TAG", String.format("查询订阅消耗时间: %s ms", System.currentTimeMillis() - subscriptionTime));
                    Log.i("TAG", String.format("查询订阅返回 code: %s size: %s", subscriptionResult.getResponseCode(), subscriptionResult.getPurchasesList().size()));
                    if (subscriptionResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        purchasesResult.getPurchasesList().addAll(subscriptionResult.getPurchasesList());
                    } else {
                        _listener.onFail("TAG",String.format("查询订阅返回错误响应 code: %s", subscriptionResult.getResponseCode()));
                    }
                } else if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i("TAG", "未查询到订阅信息已跳过");
                } else {
                    _listener.onFail("TAG",String.format("查询订阅返回错误响应 code: %s", purchasesResult.getResponseCode()));
                }
                // Runs on every path, including after a failure above, because
                // onQueryPurchasesFinished checks the code itself.
                onQueryPurchasesFinished(purchasesResult);
            }
        });
    }

    private boolean checkAreSubscriptionsSupported() {
        BillingResult billingResult = _billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    private void onQueryPurchasesFinished(Purchase.PurchasesResult purchasesResult)
    {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (_billingClient == null || purchasesResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            // Reports the failing code and returns without touching _mapTokenPurchase.
            _listener.onResponseCode(purchasesResult.getResponseCode());
            return;
        }

        Log.i("TAG", "查询成功!");
        // The map is cleared before replay, so tokens that the query no longer returns are
        // dropped. The query's result is then fed to onPurchasesUpdated, so stored and live
        // purchases share handlePurchase.
        _mapTokenPurchase.clear();
        onPurchasesUpdated(purchasesResult.getBillingResult(), purchasesResult.getPurchasesList());
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        _listener.onResponseCode(billingResult.getResponseCode());
        // OK handles each purchase. USER_CANCELED reports a failure. ITEM_ALREADY_OWNED re-runs
        // queryPurchases, so the owned item is reloaded into the map and reported again. Any other
        // code reports a failure with that code.
        switch (billingResult.getResponseCode()){
            case BillingClient.BillingResponseCode.OK:
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i("TAG", "onPurchasesUpdated() - 用户取消购买流程");
                _listener.onFail("TAG",String.format("onPurchasesUpdated() - 上次购买物品未消耗 code: %s 重新 queryPurchases", billingResult.getResponseCode()));
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                queryPurchases();
                break;
            default:
                _listener.onFail("TAG",String.format("onPurchasesUpdated() - 返回未知错误 code: %s", billingResult.getResponseCode()));
                break;
        }
    }
    /**
     * Only a PURCHASED item is stored, logged to AppsFlyer and passed to the listener. The
     * AppsFlyer event uses the price and ID that the latest QuerySkuDetailsAsync saved, and this
     * also applies to purchases replayed from queryPurchases.
     */
    private void handlePurchase(Purchase purchase) {
        //Purchase.PurchaseState.PURCHASED 购买但未消耗 可验证
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            _mapTokenPurchase.put(purchase.getPurchaseToken(), purchase);
            PayBuriedPoint(isContext,isPrice,isContentID);
            _listener.onGooglePayPurchaseSuccess(purchase);
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Log.i("TAG","未完成购买-已挂起");
            // Here you can confirm to the user that they've started the pending
            // purchase, and to complete it, they should follow instructions that
            // are given to them. You can also choose to remind the user in the
            // future to complete the purchase if you detect that it is still
            // pending.
        }
    }
    /**
     * Consumes a stored purchase, passing google_verify unchanged to the success callback. The
     * token is marked before the request is sent, so a later call with the same token returns
     * early even if this consume fails.
     */
    public void ConsumeAsync(final String purchaseToken,final String google_verify) {

        if (!CheckToken(purchaseToken)) {
            _listener.onFail("TAG",String.format("检查订单未购买: %s", purchaseToken));
            return;
        }
        // CheckToken above guarantees that this lookup is not null.
        final Purchase purchase = _mapTokenPurchase.get(purchaseToken);
        if (_tokensToBeConsumed.contains((purchase.getPurchaseToken()))) {
            Log.i("TAG","消耗商品已使用,正在跳过...");
            return;
        }
        _tokensToBeConsumed.add(purchase.getPurchaseToken());
        ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {

                // Only OK counts as success; any other code goes to onFail with the debug message
                // and the token.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i("TAG","消耗成功.");
                    _listener.onGooglePayConsumeSuccess(billingResult, purchaseToken,google_verify);

                } else {
                    Log.i("TAG","消耗失败.");
                    // Handle error responses.
                    _listener.onFail("TAG",String.format("onConsumeResponse 消耗失败: code = %s , msg = %s , purchaseToken = %s", billingResult.getResponseCode(), billingResult.getDebugMessage(), purchaseToken));
                }
            }
        };
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // Asynchronous call; its result arrives at onConsumeListener.
                _billingClient.consumeAsync(consumeParams, onConsumeListener);
            }
        });

    }
    /**
     * True only for PURCHASED tokens seen since the map was last cleared.
     */
    public boolean CheckToken(final String purchaseToken)
    {
                return _mapTokenPurchase.containsKey(purchaseToken);
    }
    /**
     * Precondition: the token must pass CheckToken, because get returns null for an unknown token.
     */
    public String GetSku(String purchaseToken)
    {
        Purchase purchase = _mapTokenPurchase.get(purchaseToken);
        return purchase.getSku();
    }
    /**
     * Saves the price, the first SKU (skuList must not be empty, or get(0) throws) and the context
     * for the later AppsFlyer event, then queries SKU details. The SkuDetails passed to the
     * listener are what Pay expects.
     */
    public void QuerySkuDetailsAsync(final String itemType, final List<String> skuList,String isPrice,
                                        Context isContext, final SkuDetailsResponseListener listener) {
        this.isPrice=isPrice;
        this.isContentID=skuList.get(0);
        this.isContext=isContext;
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                builder.setType(itemType).setSkusList(skuList);
                _billingClient.querySkuDetailsAsync(builder.build(), listener);
            }
        });

    }

    /**
     * Launches the purchase screen on _activity. The outcome arrives asynchronously at
     * onPurchasesUpdated.
     */
    public void Pay(final SkuDetails skuDetails) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();
                _billingClient.launchBillingFlow(_activity, billingFlowParams);
                Log.i("TAG","launchBillingFlow , 调用窗口...");
            }
        });
    }
    /**
     * 支付之后的埋点
     *
     * @param activity    activity
     * @param price       付款价格
     * @param purchaseNow 付款的 商品ID
     */
    public void PayBuriedPoint(Context activity, String price, String purchaseNow) {
        String TAG = "TAG ";
        Log.i(TAG, String.format(" 购买价格  ====  %s     购买ID  ==== %s", price, purchaseNow));
        try {
            // Builds an af_purchase event with revenue, content ID and currency. Any exception is
            // swallowed, so a failure in analytics never reaches the billing path.
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_revenue", price);
            eventValue.put("af_content_id", purchaseNow);
            eventValue.put("af_currency", _CurrencyCode);
            AppsFlyerLib.getInstance().logEvent(activity, "af_purchase", eventValue);
        } catch (Exception e) {

        }
    }
    /**
     * Callbacks through which this class reports setup, purchases, consumes, failures and raw
     * response codes.
     */
    public interface IGooglePayUpdateListener {

        void onGooglePayClientSetupFinished();

        void onGooglePayPurchaseSuccess(Purchase purchase);

        void onGooglePayConsumeSuccess(BillingResult billingResult, String purchaseToken,String google_verify);

        void onFail(String tag, String msg);

        void onResponseCode(int responseCode);
    }

}
