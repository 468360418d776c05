/*
 * Checks that TikTokEntryActivity is exported, so another app can start it, and that it finishes
 * itself during setup.
 */
package com.talnetix.sample.tiktokapi;

import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TikTokEntryActivityTest {
    @Test
    public void tikTokCanReturnIntoTheApp() throws PackageManager.NameNotFoundException {
        ComponentName entry = new ComponentName(RuntimeEnvironment.getApplication(), TikTokEntryActivity.class);
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(entry, 0).exported);
        // isFinishing is already true once create, start and resume have run.
        assertTrue(Robolectric.setupActivity(TikTokEntryActivity.class).isFinishing());
    }
}
