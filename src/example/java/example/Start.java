/*
 * Drives the app's start the way a device would, in one Robolectric test: the launch intent opens
 * InitPermissionActivity, a press on its dialog and a granted storage permission make it start the
 * game activity, and that activity's player view is listed before and after the splash is hidden.
 * The test then calls, on that same activity, the entry points the game's scripts use for the
 * notch, a purchase and a share result. Each step relies on the state the step before left.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.melbetec.basketball.UnitySplashSDK;
import com.unity3d.player.AndroidTools;
import com.unity3d.player.GooglePayHelper;
import com.unity3d.player.InitPermissionActivity;
import com.unity3d.player.MyResultReceiver;
import com.unity3d.player.UnityPlayerActivityExtend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's start, under Robolectric: this class plays Android's launcher, the user and the game's
 * scripts, and prints what each step shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * How many "Unity" log entries are already printed; it only grows, so each printUnityMessages
     * call shows just the entries added since the call before.
     */
    private int unityLines = 0;

    private void printUnityMessages() {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("Unity");
        for (; unityLines < items.size(); unityLines++) {
            System.out.println("  UnitySendMessage " + items.get(unityLines).msg);
        }
    }

    /**
     * Simple class names of the player's direct children in child order, e.g. [ImageView,
     * ProgressBar] while the splash covers it.
     */
    private static String views(ViewGroup player) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < player.getChildCount(); i++) {
            names.add(player.getChildAt(i).getClass().getSimpleName());
        }
        return names.toString();
    }

    @Test
    public void start() throws Exception {
        System.out.println("Launcher starts the gate");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() creates, starts and resumes the gate; with storage not yet granted, it shows the
        // explanation dialog read next.
        ActivityController<InitPermissionActivity> gate = Robolectric.buildActivity(InitPermissionActivity.class, launch).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        System.out.println("  dialog: " + shadowOf(dialog).getTitle());

        System.out.println("User presses the dialog's button and grants the permission");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("  requested: " + shadowOf(gate.get()).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // No permission result is delivered here; pausing and resuming makes the gate check the
        // now granted permission and start the game.
        gate.pause().resume();
        Intent game = shadowOf(gate.get()).getNextStartedActivity();
        System.out.println("  started: " + game.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(Class.forName(game.getComponent().getClassName()).asSubclass(Activity.class), game).setup().get();
        ViewGroup player = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("  over the player: " + views(player));

        System.out.println("Game's scripts hide the splash");
        UnitySplashSDK.getInstance().onHideSplash();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("  over the player: " + views(player));

        System.out.println("Game's scripts ask for the notch");
        // Called before GetNotchHight, in the same order AndroidToolsTest uses.
        AndroidTools.initAppcontext(activity);
        System.out.println("  notch height: " + AndroidTools.GetNotchHight());

        System.out.println("Game's scripts buy a product (the billing stand-in answers unpaid)");
        // Read when the purchase event is logged; GooglePayHelperTest sees it as af_currency.
        UnityPlayerActivityExtend._CurrencyCode = "USD";
        GooglePayHelper helper = new GooglePayHelper(activity);
        List<ProductDetails> details = new ArrayList<>();
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId("gem_pack").setProductType(BillingClient.ProductType.INAPP).build();
        // BillingClient answers on the calling thread, so details is filled before Pay reads
        // element 0.
        helper._googlePayUtil.QuerySkuDetailsAsync(Collections.singletonList(product), "0.99", activity, (result, list) -> details.addAll(list));
        // Unpaid, the flow is cancelled, which GooglePayHelperTest expects to reach Unity as code
        // 103.
        helper._googlePayUtil.Pay(details.get(0));
        printUnityMessages();

        System.out.println("Game's scripts report a share result");
        new MyResultReceiver().ShareResult(1);
        // Prints only the share message, since unityLines already counts what the purchase sent.
        printUnityMessages();
    }
}
