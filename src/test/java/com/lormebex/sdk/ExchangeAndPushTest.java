/*
 * Robolectric tests of two startup paths against the test backend: the app-exchange window that
 * GumpSDK.start may open before sign-in, and the push service's poll task. They follow the intents
 * each step starts, check the cached picture and the download link, and read private PushService
 * fields by reflection to check the poll interval and executor shutdown.
 */
package com.lormebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;

public class ExchangeAndPushTest extends SdkTest {

    /**
     * Polls the main looper until the game activity has started something, then takes that intent
     * off the queue so the next call sees the following one.
     */
    private Intent nextStarted() {
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        return shadowOf(game).getNextStartedActivity();
    }

    @Test
    public void exchangeWindowShowsTheAppOnceADayThenSignIn() {
        backend.setExchange("app1", "http://ad.sdkhost.example/dl?app=game2");
        GumpSDK.start(game);
        Intent intent = nextStarted();
        assertEquals(ExchangeWindow.class.getName(), intent.getComponent().getClassName());
        // The intent carries the picture as the path of a non-empty file in the game's cache
        // directory.
        File picture = new File(intent.getStringExtra("bitmap"));
        assertEquals(game.getCacheDir(), picture.getParentFile());
        assertTrue(picture.length() > 0);

        ActivityController<ExchangeWindow> window = Robolectric.buildActivity(ExchangeWindow.class, intent).setup();
        ImageView web = view(window.get(), "web");
        assertNotNull(((BitmapDrawable) web.getDrawable()).getBitmap());
        web.performClick();
        Intent download = shadowOf(window.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The link is the exchange URL with deviceId appended as a further query param; the value
        // is the Android id set in SdkTest, since the test device has no IMEI.
        assertEquals("http://ad.sdkhost.example/dl?app=game2&deviceId=android-id-1", download.getDataString());
        assertTrue(window.get().isFinishing());
        window.pause().stop().destroy();
        // Finishing the window leads on to the sign-in screen.
        assertEquals(ContainerActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A second start goes straight to sign-in, and the backend has received only one exchange
        // request.
        GumpSDK.start(game);
        assertEquals(ContainerActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(1, backend.received("/v1/pay/appExchange.do").size());
    }

    @Test
    public void exchangeWindowCloses() {
        backend.setExchange("app1", "http://ad.sdkhost.example/dl?app=game3");
        GumpSDK.start(game);
        ExchangeWindow window = Robolectric.buildActivity(ExchangeWindow.class, nextStarted()).setup().get();
        view(window, "close").performClick();
        assertTrue(window.isFinishing());
        // Closing starts nothing, unlike a click on the picture.
        assertEquals(null, shadowOf(window).getNextStartedActivity());
    }

    @Test
    public void pushTaskNotifiesAcksAndTakesTheNextInterval() throws Exception {
        backend.queuePush("app1", 7, "Gift", "A gift waits", 60000);
        ServiceController<PushService> controller = Robolectric.buildService(PushService.class).create();
        PushService service = controller.get();
        // run is called directly on the test thread; the ack reaches the backend later, hence the
        // waitFor below.
        service.pushTask.run();
        NotificationManager manager = game.getSystemService(NotificationManager.class);
        ShadowNotificationManager notifications = shadowOf(manager);
        Notification notification = notifications.getNotification(8);
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals("Gift", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A gift waits", notification.extras.getString(Notification.EXTRA_TEXT));
        waitFor(() -> !backend.received("/ping").isEmpty());
        assertEquals("push_ack", backend.received("/ping").get(0).get("event"));
        // The message's interval, 60000 ms, becomes the next poll interval.
        Field interval = PushService.class.getDeclaredField("pollIntervalMillis");
        interval.setAccessible(true);
        assertEquals(60000L, interval.get(service));

        // A second run must not add a notification: the message is shown once.
        service.pushTask.run();
        assertEquals(1, notifications.size());

        // Destroying the service shuts its executor down.
        controller.destroy();
        Field executor = PushService.class.getDeclaredField("executor");
        executor.setAccessible(true);
        assertTrue(((ExecutorService) executor.get(service)).isShutdown());
    }
}
