/*
 * Checks that ShareResult(1) reaches Unity's TWSDK.TWSDKListener with code and what 82 and
 * {"code":1} carried as a string in msg.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyResultReceiverTest {
    @Test
    public void shareResultReachesUnity() {
        new MyResultReceiver().ShareResult(1);
        assertEquals("TWSDK.TWSDKListener: {\"code\":82,\"what\":82,\"msg\":\"{\\\"code\\\":1}\"}",
                ShadowLog.getLogsForTag("Unity").get(0).msg);
    }
}
