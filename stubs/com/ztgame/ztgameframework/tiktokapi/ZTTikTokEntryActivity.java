// Stand-in for the TikTok SDK's entry activity: that service is not rebuilt, so the activity
// only closes again when TikTok's app returns into this one.
package com.ztgame.ztgameframework.tiktokapi;

import android.app.Activity;
import android.os.Bundle;

public class ZTTikTokEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
