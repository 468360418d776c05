/*
 * Binds the TikTok entry point to the framework's entry activity.
 */
package com.talnetix.sample.tiktokapi;

import com.ztgame.ztgameframework.tiktokapi.ZTTikTokEntryActivity;

public class TikTokEntryActivity extends ZTTikTokEntryActivity {
}
