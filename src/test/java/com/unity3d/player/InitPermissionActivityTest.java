/*
 * Walks InitPermissionActivity's storage-permission gate through four cases: not yet granted,
 * granted at start, denied with a rationale and denied for good. A denial is faked by setting the
 * package manager's rationale answer and calling onRequestPermissionsResult with request code 1,
 * the code the gate's own request uses. Granted, the gate starts UnityPlayerNativeActivity and
 * finishes; denied for good, its dialog opens this app's page in Settings.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InitPermissionActivityTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Fails unless the newest dialog is showing with this title, then accepts it; idling the main
     * looper lets the click's effect, a permission request or an activity start, happen before the
     * caller checks it.
     */
    private static void pressNext(String title) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The rationale answer splits the two denial cases: true leads to the explanation again, false
     * to the Settings dialog.
     */
    private static void deny(InitPermissionActivity gate, boolean rationale) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, rationale);
        gate.onRequestPermissionsResult(1, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void notGrantedExplainsAndRequestsStorage() {
        InitPermissionActivity gate = Robolectric.setupActivity(InitPermissionActivity.class);
        pressNext("必要許可權的說明");
        ShadowActivity.PermissionsRequest request = shadowOf(gate).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(STORAGE, request.requestedPermissions[0]);
        // Still waiting for the user's answer, the gate stays open.
        assertFalse(gate.isFinishing());
    }

    @Test
    public void grantedStartsTheGameAndFinishes() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        InitPermissionActivity gate = Robolectric.setupActivity(InitPermissionActivity.class);
        Intent started = shadowOf(gate).getNextStartedActivity();
        assertEquals(UnityPlayerNativeActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void deniedWithRationaleExplainsAgain() {
        InitPermissionActivity gate = Robolectric.setupActivity(InitPermissionActivity.class);
        deny(gate, true);
        pressNext("必要権限の説明");
        // The second explanation requests again with the same code 1.
        assertEquals(1, shadowOf(gate).getLastRequestedPermission().requestCode);
    }

    @Test
    public void deniedForGoodOpensAppSettings() {
        InitPermissionActivity gate = Robolectric.setupActivity(InitPermissionActivity.class);
        deny(gate, false);
        pressNext("必要権限について");
        Intent settings = shadowOf(gate).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", "com.melbetec.basketball", null), settings.getData());
    }
}
