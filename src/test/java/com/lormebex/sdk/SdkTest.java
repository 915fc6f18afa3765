package com.lormebex.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.callback.LoginStateListener;
import com.lormebex.sdk.passport.PassportLogin;
import com.lormebex.sdk.util.ResourceLookup;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.GumpBackend;

/**
 * Base of the tests: a plain Activity plays the game, the backend stand-in answers, and the
 * listener records what the SDK reports.
 */
@RunWith(SdkTestRunner.class)
public abstract class SdkTest {
    protected GumpBackend backend;
    protected Activity game;
    protected final List<Object> events = new ArrayList<Object>();

    @Before
    public void setUpGame() throws Exception {
        backend = GumpBackend.start();
        backend.addApp("app1", "key1", "fb-app-1", 77);
        // Release level and host for every test, because SettingsTest switches them and they are
        // static.
        GumpSDK.setDebugState(false);
        GumpSDK.appId = "app1";
        GumpSDK.appKey = "key1";
        GumpSDK.channelId = "1000";
        PassportLogin.loginInterrupted = false;
        // each test is a new app process: the SDK's singletons start again
        for (Class<?> single : new Class<?>[] { PassportLogin.class, GumpPreference.class }) {
            // The two singletons name their fields differently; renaming either field breaks every
            // test here.
            Field field = single.getDeclaredField(single == PassportLogin.class ? "sInstance" : "instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // a device without an IMEI: the SDK falls back to its Android id
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
        // Successes are recorded as the user; failures, cancels and logouts as strings.
        GumpSDK.setUserStateListener(new LoginStateListener() {
            public void onLoginSuccess(GumpUser user) {
                events.add(user);
            }

            public void onLoginFailed(int errCode, String errMsg) {
                events.add("failed " + errCode);
            }

            public void onLoginCanceled() {
                events.add("canceled");
            }

            public void onLogout() {
                events.add("logout");
            }
        });
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    protected static void waitFor(BooleanSupplier condition) {
        // Gives background requests up to 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs what background work posted to the main thread before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // Real sleep, so background threads can advance.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the queued requests answer first, so that what their answers post is timed from now. */
    protected static void idleFor(long millis) {
        CountDownLatch answered = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs in order, so the latch opens only after every task queued before it
        // has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(answered::countDown);
        try {
            assertTrue("timed out", answered.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Runs what those tasks posted first, then moves the clock, so delays are counted from
        // here.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Calls GumpSDK.start and opens the sign-in screen that it starts, as Android would. */
    protected ActivityController<ContainerActivity> startSignIn() {
        // the started activities are listed for the whole test: a sign-in service's screen may be there
        shadowOf(game).clearNextStartedActivities();
        GumpSDK.start(game);
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class, intent).setup();
        // Runs the work the screen posted while it was set up.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    protected static <T extends View> T view(Activity activity, String name) {
        // Finds views by resource name, as the SDK does.
        return activity.findViewById(ResourceLookup.getId(activity, name));
    }

    protected GumpUser signedIn() {
        waitFor(() -> !events.isEmpty());
        // Only the first event counts; if it is a failure or cancel string, the cast throws.
        return (GumpUser) events.get(0);
    }
}
