/*
 * Sends a result code to Unity's "TWSDK" object, method "TWSDKListener", as JSON whose "msg" is
 * itself a JSON string. For example, flag 1 sends {"code":82,"what":82,"msg":"{\"code\":1}"}.
 * Received broadcasts are ignored, and JSON errors are swallowed.
 */
package com.unity3d.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONObject;

public class MyResultReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }


    public void  ShareResult(int flag){
        try {
            JSONObject jsonObject =new JSONObject();
            JSONObject json=new JSONObject();

            json.put("code",flag);
            jsonObject.put("code",82);
            jsonObject.put("what",82);

            jsonObject.put("msg",json.toString());
            Log.i("TWSDKListener 82 == ",jsonObject.toString());
            UnityPlayer.UnitySendMessage("TWSDK", "TWSDKListener",jsonObject.toString());
        } catch (Exception e) {
        }


    }
}
