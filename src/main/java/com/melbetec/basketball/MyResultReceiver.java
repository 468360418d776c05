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

        JSONObject o=new JSONObject();

        JSONObject o1=new JSONObject();

        try {
            o1.put("code", result);

            o.put("code", 82);

            o.put("what", 82);

            o.put("msg", o1.toString());

            Log.i("TWSDKListener 82 == ", o.toString());

            UnityPlayer.UnitySendMessage("TWSDK", "TWSDKListener", o.toString());

        } catch (Exception e) {
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
