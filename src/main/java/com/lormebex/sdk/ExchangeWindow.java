/*
 * Full-screen promotion window that GumpSDK.start shows at most about once a day before login. It
 * displays a locally saved image whose file path arrives in the "bitmap" extra. Tapping the image
 * opens the "downUrl" link with the device id appended, while the close button simply finishes.
 * Opening the window records the show time in GumpPreference. When the window is destroyed, it
 * re-runs GumpSDK.start for the activity that launched it, and because of the fresh show time that
 * second call goes straight to the login screen.
 */
package com.lormebex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lormebex.sdk.util.ChannelChecker;
import com.lormebex.sdk.util.ResourceLookup;

public class ExchangeWindow extends Activity {

    private ImageView webImageView;
    private ImageView closeButton;

    /**
     * Set by GumpSDK.checkExchange just before this activity is launched. onDestroy uses it once
     * to continue into login, then clears it.
     */
    public static Activity sourceActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(
                GumpSDK.landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(ResourceLookup.getLayoutId(getApplicationContext(), "ex_win"));
        webImageView = (ImageView) findViewById(ResourceLookup.getId(getApplicationContext(), "web"));
        closeButton = (ImageView) findViewById(ResourceLookup.getId(getApplicationContext(), "close"));

        Intent intent = getIntent();
        // Absolute path of the image file that checkExchange downloaded, not bitmap data.
        String pic = intent.getStringExtra("bitmap");

        final String downUrl = intent.getStringExtra("downUrl");

        webImageView.setImageBitmap(BitmapFactory.decodeFile(pic));

        webImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // deviceId is joined with '&', so downUrl is expected to already contain a query
                // string.
                intent.setData(Uri.parse(downUrl + "&deviceId=" + ChannelChecker.getDeviceId(ExchangeWindow.this)));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // Finishing here also triggers onDestroy, which continues into the login flow for
                // sourceActivity.
                ExchangeWindow.this.finish();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ExchangeWindow.this.finish();
            }
        });

        // Recording the show time now makes shouldShowExchange return false for the next 24 hours.
        // That is why the GumpSDK.start call in onDestroy opens the login container instead of
        // this window again.
        GumpPreference.getInstance(ExchangeWindow.this).setShowExchangeTime(System.currentTimeMillis());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sourceActivity != null) {
            GumpSDK.start(sourceActivity);
            // Cleared so that a later destroy of another window instance does not restart login a
            // second time.
            sourceActivity = null;
        }
    }

}
