/*
 * Checks what AndroidTools.initAppcontext does to an activity's window: a translucent status bar,
 * and layout into the short-edge display cutout. With no root insets to read, GetNotchHight equals
 * the system status bar height, and getMimuAndroidP gives the string "true".
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidToolsTest {
    @Test
    public void windowWithoutInsetsCountsAsNotchOfStatusBarHeight() {
        // Created, not yet attached: the window has no root insets.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        AndroidTools.initAppcontext(activity);

        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        assertTrue((attributes.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, attributes.layoutInDisplayCutoutMode);
        // status_bar_height is looked up by name in the android package, as it has no public R
        // constant.
        int statusBar = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        assertEquals(activity.getResources().getDimensionPixelSize(statusBar), AndroidTools.GetNotchHight());
        assertEquals("true", AndroidTools.getMimuAndroidP());
    }
}
