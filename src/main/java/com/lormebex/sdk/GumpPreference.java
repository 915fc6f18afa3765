/*
 * Process-wide wrapper over the private "gump" SharedPreferences file. It stores the app id, the
 * last login type, quick-register credentials, a bind-prompt flag and the time the exchange window
 * was last shown. GumpSDK and ExchangeWindow use it to decide between showing the exchange window
 * and opening the login screen. Every setter writes synchronously with commit.
 */
package com.lormebex.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class GumpPreference {
    private static final String PREF_NAME = "gump";

    private SharedPreferences preferences = null;

    /**
     * Lazily created on the first getInstance call and then reused for every later Context. The
     * first caller's Context is used to open the preferences.
     */
    private static GumpPreference instance = null;

    private GumpPreference(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static GumpPreference getInstance(Context context) {
        if (instance == null) {
            instance = new GumpPreference(context);
        }
        return instance;
    }

    /**
     * Values of the kind stored through setLoginType. GumpSDK.start passes the stored value to
     * ContainerActivity as its action type.
     */
    public static final int ACCOUNT_TYPE_REG = 1;
    public static final int ACCOUNT_TYPE_QUICK_REG = 4;
    public static final int ACCOUNT_TYPE_VK = 6;
    public static final int ACCOUNT_TYPE_FB = 5;

    public String getAppId() {
        return preferences.getString("appId", "No_value");
    }

    public int getLoginType() {
        // Returns -1 when nothing has been stored, which ContainerActivity treats as "show the
        // generic login container".
        return preferences.getInt("login_type", -1);
    }

    public String getQuickUsername() {
        return preferences.getString("quick_uname", "");
    }

    public String getQuickPassword() {
        return preferences.getString("quick_pwd", "");
    }

    public void setAppId(String appId) {
        // commit writes to disk on the calling thread before returning, so these setters block
        // briefly on the main thread.
        preferences.edit().putString("appId", appId).commit();
    }

    public void setLoginType(int loginType) {
        preferences.edit().putInt("login_type", loginType).commit();
    }

    public void setQuickUsername(String userName) {
        preferences.edit().putString("quick_uname", userName).commit();
    }

    public void setQuickPassword(String password) {
        preferences.edit().putString("quick_pwd", password).commit();
    }

    /**
     * Removes every key, including the exchange show time, so the exchange window becomes eligible
     * again on the next GumpSDK.start.
     */
    public void clear() {
        preferences.edit().clear().commit();
    }

    public boolean isShowBind() {
        return preferences.getBoolean("show_bind", true);
    }

    public void setShowBind(boolean isShow) {
        preferences.edit().putBoolean("show_bind", isShow).commit();

    }

    // true when more than a day has passed since the exchange window was last shown
    public boolean shouldShowExchange() {
        // A missing value defaults to 0, so a fresh install always qualifies, since the current
        // time minus 0 is far more than a day.
        long showTime = preferences.getLong("show_exchange_time", 0);
        // 24 * 3600 * 1000 = 86,400,000 ms, which fits in an int. For example, a window shown 23
        // hours ago (82,800,000 ms) yields false, and one shown 25 hours ago yields true.
        if (System.currentTimeMillis() - showTime > 24 * 3600 * 1000) {
            return true;
        } else {
            return false;
        }
    }

    public void setShowExchangeTime(long showTime) {
        preferences.edit().putLong("show_exchange_time", showTime).commit();
    }
}
