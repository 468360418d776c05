/*
 * Shows a splash image with a loading spinner over the Unity player view until onHideSplash
 * removes them. One shared instance is created lazily with double-checked locking. onCreate must
 * run first, because it stores the UnityPlayer to which both views are added. The views are built
 * with UnityPlayer.currentActivity, while the player comes from the activity passed in.
 * onHideSplash posts the removal to the UI thread, and it does nothing when no splash is shown.
 */
package com.melbetec.basketball;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.unity3d.player.UnityPlayer;

public class UnitySplashSDK {
	
	static UnitySplashSDK mInstance;
	
	public static UnitySplashSDK getInstance() {
		if (mInstance == null) {
			synchronized (UnitySplashSDK.class) {
				if (mInstance == null) {
					mInstance = new UnitySplashSDK();
				}
			}
		}
		return mInstance;
	}

	ProgressBar barshow;
 	ImageView bgView = null;
 	UnityPlayer mUnityPlayer = null;
	/**
	 * The activity must be a UnityPlayerActivity, or the cast throws ClassCastException.
	 */
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		mUnityPlayer  = ((UnityPlayerActivity) activity).mUnityPlayer;
 		onShowSplash();
 		SetProgressBar(activity);
	}

	void onShowSplash() {
	 
		// This guard keeps a second splash from being added while one is shown.
		if(bgView != null) return;
		
		try {
	 
			bgView = new ImageView(UnityPlayer.currentActivity);
		 
			bgView.setBackgroundColor(Color.parseColor("#000000"));
		
			
			bgView.setBackgroundResource(R.drawable.unity_static_splash);
			
			// layout
			bgView.setScaleType(ImageView.ScaleType.CENTER);
			Resources res = UnityPlayer.currentActivity.getResources();
	 		
			// The image is sized to the display's full pixel width and height.
			mUnityPlayer.addView(bgView, res.getDisplayMetrics().widthPixels, res.getDisplayMetrics().heightPixels);
	 		
	 	} catch (Exception e) {
	 		e.printStackTrace();
	 	}
	}

	public void SetProgressBar(Activity activity)
	{
		Log.d("SetProgressBar_" , "SetProgressBar:" + activity.getLocalClassName());

		barshow = new ProgressBar(UnityPlayer.currentActivity, null, android.R.attr.progressBarStyleLarge);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		barshow.setLayoutParams(params);
    		barshow.setPadding(10, 10, 20, 20);
		// It is added after the splash image, so it draws on top of it, centered by its gravity.
		mUnityPlayer.addView(barshow);
	}


	public void onHideSplash() {
		try{
		if(bgView == null) return;
		Log.d("", "UnityActivity_onHideSplash");
		// Removal is posted to the UI thread, so callers on any thread can hide the splash.
		UnityPlayer.currentActivity.runOnUiThread( new Runnable() {	
			@Override
			public void run() {
					mUnityPlayer.removeView(bgView);
				bgView = null;
					if(barshow != null)
					{
						mUnityPlayer.removeView(barshow);
						barshow = null;
					}
				}
		} );
		} catch (Exception e) {
	 		e.printStackTrace();
	 	}
 	}

	
}
