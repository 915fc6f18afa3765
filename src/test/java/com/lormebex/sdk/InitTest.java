/*
 * Tests GumpSDK.init against the test backend: with the right key it reports OK, takes the fbId
 * and vkId registered for the app, starts PushService and records an active event; with a wrong
 * key it reports ERR_FETCH_INIT_PARAMS.
 */
package com.lormebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class InitTest extends SdkTest {

    @Test
    public void initFetchesParamsReportsActiveAndStartsPush() {
        // The one-element array lets the lambda store the callback code; -1 means no callback yet.
        final int[] state = { -1 };
        GumpSDK.init(game, "app1", "key1", code -> state[0] = code);
        waitFor(() -> state[0] != -1);
        assertEquals(GumpSDK.CODE.OK, state[0]);
        assertEquals("fb-app-1", GumpSDK.fbId);
        assertEquals(77, GumpSDK.vkId);
        assertEquals("1000", GumpSDK.channelId);
        assertEquals(PushService.class.getName(), shadowOf(game).getNextStartedService().getComponent().getClassName());
        waitFor(() -> !backend.received("/v1/record_active.do").isEmpty());
        assertEquals("active", backend.received("/v1/record_active.do").get(0).get("event"));
    }

    @Test
    public void initWithWrongKeyFails() {
        final int[] state = { -1 };
        GumpSDK.init(game, "app1", "wrong", "2000", code -> state[0] = code);
        waitFor(() -> state[0] != -1);
        assertEquals(GumpSDK.CODE.ERR_FETCH_INIT_PARAMS, state[0]);
    }
}
