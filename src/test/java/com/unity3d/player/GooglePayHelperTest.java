/*
 * Tests GooglePayHelper's purchase flow against BillingClient: product queries, paid and unpaid
 * purchases, restores when a helper is created, and consumes. Results are read back from the
 * "Unity" log tag as JSON objects with a "code" and a "msg"; code 3 reports a purchase, 100 a
 * consume and 103 a failure. Owned purchases persist across tests in the process, so each test
 * uses its own product ids and counts reports per token.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GooglePayHelperTest.ShadowAppsFlyer.class, instrumentedPackages = "com.appsflyer")
public class GooglePayHelperTest {
    /** Records the event that reaches the AppsFlyer SDK, whose own log leaves its values out. */
    @Implements(className = "com.appsflyer.internal.AFa1eSDK")
    public static class ShadowAppsFlyer {
        /**
         * Static, and overwritten by each logEvent call, so a test reads the last event after the
         * helper returns.
         */
        static String eventName;
        static Map<String, Object> eventValues;

        @Implementation
        protected void logEvent(Context context, String name, Map<String, Object> values) {
            eventName = name;
            eventValues = values;
        }
    }

    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @After
    public void unpaid() {
        // BillingClient's paid flag is static, so it is cleared after each test; its owned
        // purchases are not.
        BillingClient.setPaidForTesting(false);
    }

    /** The messages that Unity received, newest last. */
    private static List<JSONObject> unityMessages() throws Exception {
        List<JSONObject> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // Each entry is a listener name and then a JSON object, so parsing starts at the first
            // '{'.
            messages.add(new JSONObject(item.msg.substring(item.msg.indexOf('{'))));
        }
        return messages;
    }

    private static JSONObject lastMessage() throws Exception {
        List<JSONObject> messages = unityMessages();
        return messages.get(messages.size() - 1);
    }

    private static JSONObject lastMsg() throws Exception {
        return new JSONObject(lastMessage().getString("msg"));
    }

    /**
     * Counts purchase reports, code "3", whose msg text contains the token, which sits inside the
     * order JSON.
     */
    private static int reportsOf(String token) throws Exception {
        int reports = 0;
        for (JSONObject message : unityMessages()) {
            if (message.getString("code").equals("3") && message.getString("msg").contains(token)) {
                reports++;
            }
        }
        return reports;
    }

    private List<ProductDetails> query(GooglePayHelper helper, String... productIds) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productId : productIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build());
        }
        List<ProductDetails> details = new ArrayList<>();
        // Filled before this returns, since BillingClient answers on the calling thread; one
        // ProductDetails per id, in request order.
        helper._googlePayUtil.QuerySkuDetailsAsync(products, "0.99", activity, (result, list) -> details.addAll(list));
        return details;
    }

    /** Buys the product and gives the token of the purchase that Unity was told of. */
    private String buy(GooglePayHelper helper, String productId) throws Exception {
        helper._googlePayUtil.Pay(query(helper, productId).get(0));
        assertEquals("3", lastMessage().getString("code"));
        // The order is another JSON string inside msg; its purchaseToken identifies the purchase
        // in later calls.
        return new JSONObject(lastMsg().getString("order")).getString("purchaseToken");
    }

    @Test
    public void paidPurchaseIsReportedWithItsEvent() throws Exception {
        BillingClient.setPaidForTesting(true);
        UnityPlayerActivityExtend._CurrencyCode = "EUR";
        GooglePayHelper helper = new GooglePayHelper(activity);

        // Both ids come back, since BillingClient here makes details for any requested id.
        List<ProductDetails> details = query(helper, "gem-a", "gem-b");
        assertEquals(2, details.size());
        assertEquals("gem-b", details.get(1).getProductId());

        helper._googlePayUtil.Pay(details.get(0));
        JSONObject msg = lastMsg();
        assertEquals("", msg.getString("signature"));
        String token = new JSONObject(msg.getString("order")).getString("purchaseToken");
        assertEquals("gem-a", helper._googlePayUtil.GetSku(token));
        assertEquals("af_purchase", ShadowAppsFlyer.eventName);
        assertEquals("0.99", ShadowAppsFlyer.eventValues.get("af_revenue"));
        assertEquals("gem-a", ShadowAppsFlyer.eventValues.get("af_content_id"));
        assertEquals("EUR", ShadowAppsFlyer.eventValues.get("af_currency"));
    }

    @Test
    public void setupRestoresOwnedPurchases() throws Exception {
        BillingClient.setPaidForTesting(true);
        String token = buy(new GooglePayHelper(activity), "restore-gem");

        // A new helper reports each owned purchase again, so the token now has two reports: buy's
        // and this restore's.
        GooglePayHelper restored = new GooglePayHelper(activity);
        assertEquals(2, reportsOf(token));
        assertTrue(restored._googlePayUtil.CheckToken(token));
    }

    @Test
    public void unpaidPurchaseFailsAndOwnsNothing() throws Exception {
        GooglePayHelper helper = new GooglePayHelper(activity);
        helper._googlePayUtil.Pay(query(helper, "unpaid-gem").get(0));
        // Unpaid, the flow is cancelled and Unity gets 103.
        assertEquals("103", lastMessage().getString("code"));

        new GooglePayHelper(activity);
        // The cancelled flow stored no purchase, so the new helper has nothing to restore for it.
        assertEquals(0, reportsOf("unpaid-gem"));
    }

    @Test
    public void consumeReportsVerifyOnceAndFreesTheProduct() throws Exception {
        BillingClient.setPaidForTesting(true);
        GooglePayHelper helper = new GooglePayHelper(activity);
        String token = buy(helper, "coin");

        helper._googlePayUtil.ConsumeAsync(token, "verify-1");
        assertEquals("100", lastMessage().getString("code"));
        // The verify string given to ConsumeAsync comes back to Unity as google_verify.
        assertEquals("verify-1", lastMsg().getString("google_verify"));

        int sent = unityMessages().size();
        // A second consume of the same token sends Unity nothing, so the message count stays the
        // same.
        helper._googlePayUtil.ConsumeAsync(token, "verify-1");
        assertEquals(sent, unityMessages().size());

        helper._googlePayUtil.ConsumeAsync("unknown-token", "verify-2");
        assertEquals("103", lastMessage().getString("code"));

        // The consume freed coin, so buying it again makes a new purchase with a new token instead
        // of ITEM_ALREADY_OWNED.
        assertTrue(!buy(helper, "coin").equals(token));
    }

    @Test
    public void buyingAnOwnedProductReportsItAgain() throws Exception {
        BillingClient.setPaidForTesting(true);
        GooglePayHelper helper = new GooglePayHelper(activity);
        String token = buy(helper, "sword");

        // Answered ITEM_ALREADY_OWNED, the helper reports the purchase already owned again, giving
        // the first token its second report.
        helper._googlePayUtil.Pay(query(helper, "sword").get(0));
        assertEquals(2, reportsOf(token));
    }
}
