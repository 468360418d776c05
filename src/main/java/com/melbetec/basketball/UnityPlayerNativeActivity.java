/*
 * Adds nothing to Unity's native activity; only the package differs.
 */
package com.melbetec.basketball;

public class UnityPlayerNativeActivity extends com.unity3d.player.UnityPlayerNativeActivity {
}
