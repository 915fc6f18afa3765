/*
 * Background service that polls for push messages and posts them as system notifications. The
 * first poll runs five minutes after the service is created, and each poll schedules the next one
 * on the same single-thread executor. The delay for the next poll is taken from the fetched
 * messages. Each posted notification triggers a separate acknowledgement request to the push host.
 * START_STICKY asks the system to restart the service after it is killed, and onDestroy stops the
 * polling chain.
 */
package com.lormebex.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.lormebex.sdk.bean.PushMessage;
import com.lormebex.sdk.rest.ApiResponse;
import com.lormebex.sdk.rest.DefaultRestClient;
import com.lormebex.sdk.rest.RequestConfig;
import com.lormebex.sdk.push.PushFetcher;
import com.lormebex.sdk.util.ChannelChecker;
import com.lormebex.sdk.util.NotificationBuilder;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PushService extends Service {
    private Timer pollTimer = new Timer();
    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    private NotificationManager notificationManager;

    /**
     * Delay before the first poll and the fallback between polls: 300,000 ms is 5 minutes. It is
     * replaced by each fetched message's interval.
     */
    private long pollIntervalMillis = 300000;

    @Override
    public void onCreate() {
        super.onCreate();
        // Schedules only a single run. Repetition comes from pushTask rescheduling itself at the
        // end of each run.
        executor.schedule(pushTask, pollIntervalMillis, TimeUnit.MILLISECONDS);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        executor.shutdownNow();
        pollTimer.cancel();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return START_STICKY;
    }

    /**
     * Used as a plain Runnable on the executor, not on pollTimer, so each run executes on the
     * executor's single thread.
     */
    TimerTask pushTask = new TimerTask() {

        @Override
        public void run() {
            PushFetcher fetcher = new PushFetcher(getApplicationContext());
            List<PushMessage> msgs = fetcher.fetch();
            if (msgs != null) {
                NotificationBuilder notificationBuilder = new NotificationBuilder();
                for (PushMessage msg : msgs) {
                    // The last message in the list decides the next delay. For example, intervals
                    // of 60000 and then 600000 give a next poll in 10 minutes. With no messages,
                    // the delay stays unchanged.
                    pollIntervalMillis = msg.intervalMillis;
                    Notification notification = notificationBuilder.build(getApplicationContext(), msg);
                    try {
                        // Uses the message id plus one as the notification id, so a new message
                        // with the same id replaces the earlier notification. The catch keeps one
                        // failed notify from stopping the other messages or the rescheduling
                        // below.
                        notificationManager.notify(msg.id + 1, notification);
                        reportPushAck();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Rescheduling itself keeps the poll loop alive. shutdownNow in onDestroy ends the
            // chain.
            executor.schedule(pushTask, pollIntervalMillis, TimeUnit.MILLISECONDS);
        }
    };

    /**
     * Sends one fire-and-forget acknowledgement per posted notification, each on its own thread
     * with a fresh RequestConfig. The response body is only logged.
     */
    private void reportPushAck() {
        new Thread() {
            @Override
            public void run() {
                DefaultRestClient client = DefaultRestClient.newClient(getApplicationContext(), ApiConfig.PB_HOST);
                client.setConfig(new RequestConfig());
                ApiResponse response = client.request(ApiConfig.PING_PATH).param("sdk_app_id", GumpSDK.appId)
                        .param("event", "push_ack")
                        .param("device_id", ChannelChecker.getDeviceId(getApplicationContext())).execute();
                Log.d("PushService", ApiConfig.PING_PATH + "," + response.getBody());
            }
        }.start();
    }
}
