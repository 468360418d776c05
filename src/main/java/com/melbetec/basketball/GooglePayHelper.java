/*
 * Forwards billing events from GooglePayUtil to Unity. The constructor creates the GooglePayUtil
 * with this object as its listener. Each callback builds a JSON message and sends it through
 * UnitySendMessage to the TWSDKListener method of the TWSDK object. Every message sets code and
 * what to the same value (103 failure, 3 purchase, 100 consume) and a msg field holding a
 * serialized JSON string rather than a nested object, so the receiver must parse it a second time.
 */
package com.melbetec.basketball;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class GooglePayHelper implements GooglePayUtil.IGooglePayUpdateListener {

    public GooglePayUtil _googlePayUtil;

    public GooglePayHelper(Activity activity) {
        _googlePayUtil = new GooglePayUtil(activity, this);
    }

    @Override
    public void onFail(String errorCode, String errorMsg) {
        // The payload is the same for every failure: code 103 with a fixed order text. errorCode
        // and errorMsg are not included, and if building the JSON throws, nothing is sent.
        JSONObject jsonObject = new JSONObject();
        JSONObject msgJson = new JSONObject();
        try {
            msgJson.put("order",  "购买失败");
            jsonObject.put("code", "103");
            jsonObject.put("what", "103");
            jsonObject.put("msg", msgJson.toString());
            Log.i("购买成功返回数据 == ", jsonObject.toString());
            UnityPlayer.UnitySendMessage("TWSDK", "TWSDKListener", jsonObject.toString());
        }catch (Exception e){

        }
    }

    /**
     * 支付成功回调，将订单与签名发送给 Unity
     */
    @Override
    public void onGooglePayPurchaseSuccess(Purchase purchase) {
        Log.i("TAG",String.format("购买成功物品: %s , 订单: %s  ,order %s   ,signature%s", purchase.getSku(), purchase.getOrderId(),  purchase.getOriginalJson() , purchase.getSignature()));
        JSONObject jsonObject = new JSONObject();
        JSONObject msgJson = new JSONObject();
        try {
            // The raw purchase JSON and its signature are passed through unchanged inside msg.
            msgJson.put("order",  purchase.getOriginalJson());
            msgJson.put("signature",  purchase.getSignature());
            jsonObject.put("code", "3");
            jsonObject.put("what", "3");
            jsonObject.put("msg", msgJson.toString());
            Log.i("购买成功返回数据 == ", jsonObject.toString());
            UnityPlayer.UnitySendMessage("TWSDK", "TWSDKListener", jsonObject.toString());
        }catch (Exception e){

        }
    }

    /**
     * 消耗成功回调，此处处理成功发货
     */
    @Override
    public void onGooglePayConsumeSuccess(BillingResult result, String purchaseToken , String verify) {

        Log.i("TAG",String.format("onGooglePayConsumeSuccess() : 消耗token - %s ，结果 - %s      ,google_verify  -  %s", purchaseToken, result.getResponseCode(), verify));
        // onResponseCode sees every consume result, successful or not, before the success check.
        onResponseCode(result.getResponseCode());

        // 成功消耗 ,处理成功发货逻辑
        if (result.getResponseCode() == 0) {

            // Response code 0 is the billing library's OK. Only then is code 100 sent with the
            // verify string; other codes are only logged.
            JSONObject jsonObject = new JSONObject();
            JSONObject msgJson = new JSONObject();
            try {
                msgJson.put("google_verify", verify);
                jsonObject.put("code", "100");
                jsonObject.put("what", "100");
                jsonObject.put("msg", msgJson.toString());
                Log.i("购买成功返回数据 == ", jsonObject.toString());
                UnityPlayer.UnitySendMessage("TWSDK", "TWSDKListener", jsonObject.toString());
            }catch (Exception e){

            }
            Log.i("TAG","消耗成功物品");

        } else {
            Log.e("TAG",String.format("消耗物品返回error code: %s", result.getResponseCode()));
        }
    }

    /**
     * Empty: client setup completion sends nothing to Unity.
     */
    @Override
    public void onGooglePayClientSetupFinished() {

    }

    /**
     * Left empty, so the call from onGooglePayConsumeSuccess has no effect.
     */
    @Override
    public void onResponseCode(int _code) {

    }


}
