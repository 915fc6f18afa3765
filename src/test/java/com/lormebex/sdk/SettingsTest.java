/*
 * Tests the GumpSDK switches: the sign-in flags decide which buttons, logo and orientation the
 * sign-in screen shows, and the debug state picks the log level and the hosts that ApiConfig and
 * DefaultRestClient use.
 */
package com.lormebex.sdk;

import static org.junit.Assert.assertEquals;

import android.content.pm.ActivityInfo;
import android.view.View;

import com.lormebex.sdk.rest.DefaultRestClient;
import com.lormebex.sdk.util.Logger;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class SettingsTest extends SdkTest {

    /**
     * The switches are static and outlive a test, so each is put back afterwards; the debug state
     * is reset by SdkTest's setup instead.
     */
    @After
    public void defaults() {
        GumpSDK.setFBEnable(true);
        GumpSDK.setVKEnable(true);
        GumpSDK.setLogoShow(false);
        GumpSDK.setScreenLandscape(true);
    }

    @Test
    public void settingsShapeTheSignInScreen() {
        GumpSDK.setFBEnable(false);
        GumpSDK.setVKEnable(false);
        GumpSDK.setLogoShow(true);
        GumpSDK.setScreenLandscape(false);
        ContainerActivity activity = startSignIn().get();
        assertEquals(View.GONE, view(activity, "fb_login").getVisibility());
        assertEquals(View.GONE, view(activity, "vk_login").getVisibility());
        assertEquals(View.VISIBLE, view(activity, "log").getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals("3.3.3", GumpSDK.getVersion());
    }

    @Test
    public void debugStateSwitchesHostAndLogLevel() {
        // Written before debug is on, this line is dropped, so exactly one line carries the tag.
        Logger.debug("Settings", "hidden");
        GumpSDK.setDebugState(true);
        Logger.debug("Settings", "shown");
        assertEquals(1, ShadowLog.getLogsForTag("Settings").size());
        assertEquals("https://dev.gamehost.example", ApiConfig.getBaseUrl());
        assertEquals("https://devsdk.vendor.example", DefaultRestClient.newClient(game).getBaseUri().toString());
        // Turning debug off restores the release level and host.
        GumpSDK.setDebugState(false);
        assertEquals(Logger.LEVEL_RELEASE, Logger.logLevel);
        assertEquals("https://api.sdkhost.example", ApiConfig.getBaseUrl());
    }
}
