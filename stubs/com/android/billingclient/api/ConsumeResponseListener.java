// Stand-in for Google Play billing (no Play Store here): it answers unpaid; only a test's own call switches it to paid.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
