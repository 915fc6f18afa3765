/*
 * Hosts the SDK's login and register screens in one FragmentActivity and sets its orientation from
 * the GumpSDK landscape flag. The launching Intent's "action_type" extra, which GumpSDK fills from
 * the stored login type, selects the first fragment. When no type is stored (-1), the generic
 * login container is shown; any other value opens LoginFragment with that type as an argument.
 * Back presses unwind the fragment back stack first and report a canceled login only when the
 * stack is empty.
 */
package com.lormebex.sdk;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.lormebex.sdk.login.LoginContainerFragment;
import com.lormebex.sdk.login.LoginFragment;
import com.lormebex.sdk.util.Logger;
import com.lormebex.sdk.util.ResourceLookup;

public class ContainerActivity extends FragmentActivity {
    private static final String LOG_TAG = "ContainerActivity";

    public static final String USER_ID = "userId";
    public static final String ACCOUNT_TYPE = "accountType";
    public static final String SESSION_KEY = "sessionKey";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(
                GumpSDK.landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // -1 is the default when the extra is absent. It is also what GumpPreference.getLoginType
        // returns when no login type has been saved.
        int actionType = getIntent().getIntExtra("action_type", -1);
        setContentView(ResourceLookup.getLayoutId(this, "login_container"));
        Logger.log(LOG_TAG, "actionType=" + actionType);

        // a recreated screen gets its fragments back from the fragment manager
        if (savedInstanceState != null) {
            return;
        }
        // For example, a stored type of 5 opens LoginFragment with actionType=5, while a first run
        // with no stored type (-1) opens LoginContainerFragment.
        if (actionType != -1) {
            showActionFragment(actionType);
        } else {
            showLoginFragment(actionType);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first pops a nested fragment and consumes the key. The activity is not finished and
        // no cancel is reported in that case.
        if (keyCode == KeyEvent.KEYCODE_BACK && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return true;
        }
        // Runs only when the back stack is empty. The listener is told that login was canceled,
        // and super then lets the activity finish as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && GumpSDK.userStateListener != null) {
            GumpSDK.userStateListener.onLoginCanceled();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showLoginFragment(int actionType) {
        LoginContainerFragment login = new LoginContainerFragment();
        // Both fragment kinds go into the same "login_root" view of the login_container layout.
        // They are added without the back stack, so back from here reaches onKeyDown's cancel
        // branch.
        getSupportFragmentManager().beginTransaction().add(ResourceLookup.getId(ContainerActivity.this, "login_root"), login)
                .commit();
    }

    private void showActionFragment(int actionType) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putInt("actionType", actionType);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(ResourceLookup.getId(ContainerActivity.this, "login_root"), fragment)
                .commit();
    }
}
