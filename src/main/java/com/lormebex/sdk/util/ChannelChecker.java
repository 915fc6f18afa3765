/*
 * Reads device and install facts from Android system services: a device id that falls back from
 * the IMEI to the Android id, network state, the operator name, whether Google Play installed this
 * app or is present, e-mail validity and the Google accounts. Each method is static and takes its
 * context per call.
 */
package com.lormebex.sdk.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;

import java.util.Arrays;
import java.util.List;

/**
 * Facts about the device and the build: ids, network, operator, Google Play and accounts.
 */
public class ChannelChecker {
    private static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";

    /**
     * The IMEI where the app may read it, else the Android id.
     */
    public static String getDeviceId(Context context) {
        String deviceId = null;
        // Any failure reading the IMEI, such as a SecurityException without phone permission or a
        // null telephony service, is only logged at debug level.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
        } catch (Exception e) {
            Logger.debug("ChannelChecker", "no IMEI: " + e.getMessage());
        }
        // A null or empty IMEI also falls back, so devices without telephony get the Android id.
        return TextUtils.isEmpty(deviceId) ? getAndroidId(context) : deviceId;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as unavailable, as does a network that is
        // still connecting.
        return info != null && info.isConnected();
    }

    public static String getOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkOperatorName();
    }

    /**
     * True when Google Play installed this app.
     */
    public static boolean isGpBuild(Context context) {
        // The installer name is null for an app installed outside a store; equals then gives
        // false.
        return GOOGLE_PLAY_PACKAGE.equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The device's Google accounts, whose names are e-mail addresses.
     */
    public static List<Account> getAccounts(Context context) {
        return Arrays.asList(AccountManager.get(context).getAccountsByType("com.google"));
    }

    public static boolean isGooglePlaySupported(Context context) {
        try {
            // Flags 0 ask for no extra details; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(GOOGLE_PLAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
