package com.unity3d.player;

public class UnityPlayerActivityExtend extends UnityPlayerActivity {
    // Currency of the AppsFlyer purchase event; set by the game's scripts.
    public static String _CurrencyCode;
}
