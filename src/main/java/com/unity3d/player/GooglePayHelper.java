/*
 * Passes Google Play billing events from GooglePayUtil to the Unity side as JSON messages. The
 * constructor creates GooglePayUtil with this helper as its listener, so purchase, consume and
 * failure callbacks arrive here. Each handler builds an object whose code and what fields carry
 * the same value and whose msg field holds a second JSON object serialised as a string, then sends
 * it to the Unity object TWSDK, method TWSDKListener.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.json.JSONObject;

public class GooglePayHelper implements GooglePayUtil.IGooglePayUpdateListener {
    /**
     * Created in the constructor and bound to this helper, so callers start billing through this
     * field.
     */
    public GooglePayUtil _googlePayUtil;

    @Override
    public void onGooglePayClientSetupFinished() {
    }

    @Override
    public void onResponseCode(int code) {
    }

    public GooglePayHelper(Activity context) {
        this._googlePayUtil = new GooglePayUtil(context, this);
    }

    @Override
    public void onGooglePayConsumeSuccess(BillingResult billingResult, String token, String googleVerify) {
        Log.i("TAG", String.format("onGooglePayConsumeSuccess() : 消耗token - %s ，结果 - %s      ,google_verify  -  %s", token, billingResult.getResponseCode(), googleVerify));
        onResponseCode(billingResult.getResponseCode());
        // Only response code 0, the Billing library's OK, goes on to notify Unity; any other code
        // is logged and nothing is sent.
        if (billingResult.getResponseCode() != 0) {
            Log.e("TAG", String.format("消耗物品返回error code: %s", billingResult.getResponseCode()));
            return;
        }
        JSONObject result = new JSONObject();
        JSONObject message = new JSONObject();
        // A JSON error here is swallowed, so Unity then gets no message at all.
        try {
            message.put("google_verify", googleVerify);
            result.put("code", "100");
            result.put("what", "100");
            result.put("msg", message.toString());
            Log.i("购买成功返回数据 == ", result.toString());
            UnityPlayer.UnitySendMessage("TWSDK", "TWSDKListener", result.toString());
        } catch (Exception e) {
        }
        Log.i("TAG", "消耗成功物品");
    }

    /**
     * Ignores code and reason: Unity always gets code 103 with a fixed failure text under order.
     */
    @Override
    public void onFail(String code, String reason) {
        JSONObject result = new JSONObject();
        JSONObject message = new JSONObject();
        try {
            message.put("order", "购买失败");
            result.put("code", "103");
            result.put("what", "103");
            result.put("msg", message.toString());
            Log.i("购买成功返回数据 == ", result.toString());
            UnityPlayer.UnitySendMessage("TWSDK", "TWSDKListener", result.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Sends code 3 with the purchase's raw JSON under order and its signature, both nested inside
     * msg.
     */
    @Override
    public void onGooglePayPurchaseSuccess(Purchase purchase) {
        Log.i("TAG", String.format("购买成功物品: %s , 订单: %s  ,order %s   ,signature%s", purchase.getSkus().get(0), purchase.getOrderId(), purchase.getOriginalJson(), purchase.getSignature()));
        JSONObject result = new JSONObject();
        JSONObject message = new JSONObject();
        try {
            message.put("order", purchase.getOriginalJson());
            message.put("signature", purchase.getSignature());
            result.put("code", "3");
            result.put("what", "3");
            result.put("msg", message.toString());
            Log.i("购买成功返回数据 == ", result.toString());
            UnityPlayer.UnitySendMessage("TWSDK", "TWSDKListener", result.toString());
        } catch (Exception e) {
        }
    }
}
