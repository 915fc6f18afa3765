/*
 * Tests Facebook and VK sign-in and the web sign-in bridge. A button click makes the SDK start an
 * activity for result, and deliver answers it with a token. The SDK then signs in at the backend
 * with that token, and the test reads the signed-in user. Later tests check that the next start
 * reuses the token the service's SDK kept, or opens that service's sign-in when there is none.
 */
package com.lormebex.sdk.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.lormebex.sdk.ContainerActivity;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.SdkTest;
import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.web.JSPassport;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class SocialLoginTest extends SdkTest {

    /** Answers the sign-in activity that the stand-in started, as its sign-in page would. */
    private void deliver(Activity activity, String action, Intent result) {
        ShadowActivity shadow = shadowOf(activity);
        // Takes the intent the click started and checks its action, so the answer goes to the
        // expected service's request.
        Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals(action, request.getAction());
        shadow.receiveResult(request, Activity.RESULT_OK, result);
    }

    private GumpUser signInWith(String button, String action, Intent result) {
        ContainerActivity activity = startSignIn().get();
        view(activity, button).performClick();
        deliver(activity, action, result);
        GumpUser user = signedIn();
        assertTrue(activity.isFinishing());
        return user;
    }

    @Test
    public void facebookSignIn() {
        GumpUser user = signInWith("fb_login", LoginManager.ACTION_LOGIN, new Intent().putExtra("token", "fb-token-1"));
        assertEquals(5, user.getAccountType());
        assertEquals(5, GumpPreference.getInstance(game).getLoginType());
        assertEquals("fb-token-1", backend.received("/facebook/loginsdk.do").get(0).get("token"));
        // The token remains Facebook's current access token after sign-in, which lets a later
        // start reuse it.
        assertEquals("fb-token-1", AccessToken.getCurrentAccessToken().getToken());
    }

    @Test
    public void refusedFacebookSignInLogsOut() {
        GumpSDK.appId = "unknown";
        ContainerActivity activity = startSignIn().get();
        view(activity, "fb_login").performClick();
        deliver(activity, LoginManager.ACTION_LOGIN, new Intent().putExtra("token", "fb-token-2"));
        // When the backend refuses the token, the SDK clears Facebook's current token and the game
        // hears nothing.
        waitFor(() -> !backend.received("/facebook/loginsdk.do").isEmpty() && AccessToken.getCurrentAccessToken() == null);
        assertTrue(events.isEmpty());
    }

    @Test
    public void vkSignIn() {
        GumpUser user = signInWith("vk_login", VKSdk.ACTION_LOGIN,
                new Intent().putExtra("token", "vk-token-1").putExtra("userId", "4242"));
        assertEquals(6, user.getAccountType());
        assertEquals(6, GumpPreference.getInstance(game).getLoginType());
        // The VK user id from the result intent is sent to the backend as vkId.
        assertEquals("4242", backend.received("/v1/sdk/vk_login.do").get(0).get("vkId"));
    }

    @Test
    public void nextStartSignsInWithTheCurrentTokens() {
        String fbUid = signInWith("fb_login", LoginManager.ACTION_LOGIN, new Intent().putExtra("token", "fb-token-3")).getUid();
        // Clearing preferences keeps the Facebook account from signing in automatically when the
        // screen opens for VK.
        GumpPreference.getInstance(game).clear();
        events.clear();
        String vkUid = signInWith("vk_login", VKSdk.ACTION_LOGIN,
                new Intent().putExtra("token", "vk-token-3").putExtra("userId", "7")).getUid();
        events.clear();
        startSignIn();
        // VK was saved last, so this start signs in the VK user once the 3000 ms delay has passed.
        idleFor(3000);
        GumpUser user = signedIn();
        assertEquals(vkUid, user.getUid());
        assertEquals(6, user.getAccountType());
        events.clear();
        // Setting the saved type to 5, the value the Facebook sign-in stored, makes the next start
        // use the still current Facebook token instead.
        GumpPreference.getInstance(game).setLoginType(5);
        startSignIn();
        idleFor(3000);
        assertEquals(fbUid, signedIn().getUid());
    }

    @Test
    public void nextStartWithoutATokenStartsTheServiceSignIn() {
        GumpPreference.getInstance(game).setLoginType(6);
        // Type 6 is saved but no VK token exists, so the start must open VK's own sign-in, which
        // deliver then answers.
        VKSdk.logout();
        ContainerActivity activity = startSignIn().get();
        idleFor(3000);
        deliver(activity, VKSdk.ACTION_LOGIN, new Intent().putExtra("token", "vk-token-4").putExtra("userId", "8"));
        assertEquals(6, signedIn().getAccountType());
        assertEquals("vk-token-4", VKAccessToken.currentToken().accessToken);
    }

    @Test
    public void webSignInBridge() {
        GumpSDK.appId = "app9";
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        JSPassport bridge = new JSPassport(page);
        assertEquals("app9", bridge.getAppId());
        assertEquals("android-id-1", bridge.getDeviceId());
        // The checks below expect closeWin to save type 5 and the nick as the quick username, to
        // set GumpSDK.userId, and to finish the page with the user id, type and session key in its
        // result.
        bridge.closeWin("u5", "neo", "sk5");
        assertEquals(5, GumpPreference.getInstance(game).getLoginType());
        assertEquals("neo", GumpPreference.getInstance(game).getQuickUsername());
        assertEquals("u5", GumpSDK.userId);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        Intent result = shadowOf(page).getResultIntent();
        assertEquals("u5", result.getStringExtra(ContainerActivity.USER_ID));
        assertEquals(5, result.getIntExtra(ContainerActivity.ACCOUNT_TYPE, 0));
        assertEquals("sk5", result.getStringExtra(ContainerActivity.SESSION_KEY));
        assertTrue(page.isFinishing());
    }
}
