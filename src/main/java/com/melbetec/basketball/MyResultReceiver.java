/*
 * Reports a share result to Unity as JSON; its broadcast callback does nothing.
 */
package com.melbetec.basketball;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class MyResultReceiver extends BroadcastReceiver{

    // Sends the share result code to Unity
    public void ShareResult(int result){

        // The result is wrapped as {"code":result}, serialized to a string and placed in "msg" of
        // an outer object whose code and what are both 82. The whole object is sent to the Unity
        // object TWSDK, method TWSDKListener, and JSON errors are swallowed.
        JSONObject jsonObject=new JSONObject();

        JSONObject json=new JSONObject();

        try {
            json.put("code", result);

            jsonObject.put("code", 82);

            jsonObject.put("what", 82);

            jsonObject.put("msg", json.toString());

            Log.i("TWSDKListener 82 == ", jsonObject.toString());

            UnityPlayer.UnitySendMessage("TWSDK", "TWSDKListener", jsonObject.toString());

        } catch (Exception e) {
        }

    }

    /**
     * Received broadcasts are ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
