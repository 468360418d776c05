/*
 * Exposes this app's game activity under Unity's package, unchanged.
 */
package com.unity3d.player;

public class UnityPlayerActivity extends com.melbetec.basketball.UnityPlayerActivity {
}
