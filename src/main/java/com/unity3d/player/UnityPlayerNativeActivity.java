/*
 * The activity the permission gate starts; all its behaviour is inherited.
 */
package com.unity3d.player;

public class UnityPlayerNativeActivity extends UnityPlayerActivityExtend {
}
