/*
 * Drives the ContainerActivity sign-in screen under Robolectric against the test backend. It
 * covers registering, email sign-in, device-bound quick accounts, the automatic sign-in on the
 * next start, and cancel and logout. Helpers find widgets by resource name, fill the username and
 * password fields and click buttons. The tests then check the signed-in user, the login type saved
 * in GumpPreference, the latest toast and the requests the backend recorded. Answers arrive after
 * a click returns, so the tests wait for them with waitFor or idleFor from SdkTest.
 */
package com.lormebex.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.lormebex.sdk.ContainerActivity;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.SdkTest;
import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.util.ResourceLookup;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

public class LoginTest extends SdkTest {

    /**
     * Asserts that the email sign-in button is shown, so that callers click on a form that is
     * really there.
     */
    private ContainerActivity open() {
        ContainerActivity activity = startSignIn().get();
        assertNotNull(view(activity, "gump_login"));
        return activity;
    }

    private void fill(ContainerActivity activity, String name, String pwd) {
        ((EditText) view(activity, "username")).setText(name);
        ((EditText) view(activity, "pwd")).setText(pwd);
    }

    private String toast(Context context, String name) {
        return ResourceLookup.getString(context, name);
    }

    /** Registers an account through the SDK and returns its uid, with the sign-in screen saved as it left it. */
    private String registered(String email, String pwd) {
        register(email, pwd);
        String uid = signedIn().getUid();
        // Drops the events of this first sign-in, so later checks on events see only what the test
        // itself causes.
        events.clear();
        return uid;
    }

    private void register(String email, String pwd) {
        ContainerActivity activity = open();
        view(activity, "gump_reg").performClick();
        // The sign-up form replaces the sign-in form after the click rather than at once, so this
        // waits for its button before filling the fields.
        waitFor(() -> view(activity, "signup") != null);
        fill(activity, email, pwd);
        view(activity, "signup").performClick();
    }

    @Test
    public void registerSignsTheNewAccountInAndPingsStats() {
        register("ann@example.com", "secret1");
        GumpUser user = signedIn();
        assertEquals(1, user.getAccountType());
        assertNotNull(user.getSessionKey());
        assertEquals(1, GumpPreference.getInstance(game).getLoginType());
        // At least three pings are awaited, one for each event the loop looks for: the
        // SignFragment page view, submit and submit_success.
        waitFor(() -> backend.received("/ping").size() >= 3);
        String events = "";
        for (Map<String, String> ping : backend.received("/ping")) {
            events += ping.get("event") + " " + ping.get("payload") + ";";
            assertNotNull(ping.get("device_id"));
        }
        // Passing the joined events as the message shows every ping received when the check fails.
        assertTrue(events, events.contains("page_view {\"pageId\":\"" + SignFragment.class.getName()));
        assertTrue(events, events.contains("submit {\"module\":\"sign\"}"));
        assertTrue(events, events.contains("submit_success {\"module\":\"sign\"}"));
    }

    @Test
    public void registerPagePrefillsTheDeviceAccount() {
        shadowOf(AccountManager.get(game)).addAccount(new Account("eve@example.com", "com.google"));
        ContainerActivity activity = open();
        view(activity, "gump_reg").performClick();
        waitFor(() -> view(activity, "signup") != null);
        assertEquals("eve@example.com", ((EditText) view(activity, "username")).getText().toString());
    }

    @Test
    public void registerOfAnExistingEmailIsRefused() throws Exception {
        registered("ann@example.com", "secret1");
        // Clearing the saved preferences keeps the next screen from signing the first account in
        // automatically, so the second registration goes through the form.
        GumpPreference.getInstance(game).clear();
        register("ann@example.com", "other12");
        waitFor(() -> toast(game, "illegal_user_exist").equals(ShadowToast.getTextOfLatestToast()));
        // A refused registration reports nothing to the game; registered already emptied events.
        assertTrue(events.isEmpty());
    }

    @Test
    public void emailSignInSucceedsAndClosesTheScreen() {
        String uid = registered("bob@example.com", "secret1");
        GumpPreference.getInstance(game).clear();
        ContainerActivity activity = open();
        fill(activity, "bob@example.com", "secret1");
        view(activity, "gump_login").performClick();
        GumpUser user = signedIn();
        assertEquals(uid, user.getUid());
        assertEquals(uid, GumpSDK.userId);
        assertEquals(1, user.getAccountType());
        assertEquals(1, GumpPreference.getInstance(game).getLoginType());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emailSignInAnswersGiveTheirToasts() {
        registered("bob@example.com", "secret1");
        GumpPreference.getInstance(game).clear();
        ContainerActivity activity = open();
        fill(activity, "bob@example.com", "wrong12");
        view(activity, "gump_login").performClick();
        waitFor(() -> toast(activity, "illegal_pwd_invalid").equals(ShadowToast.getTextOfLatestToast()));
        fill(activity, "nobody@example.com", "secret1");
        view(activity, "gump_login").performClick();
        waitFor(() -> toast(activity, "illegal_user_not_exist").equals(ShadowToast.getTextOfLatestToast()));
        // An appId the backend does not know makes the same request fail, which the screen reports
        // with the generic login_fail toast.
        GumpSDK.appId = "unknown";
        view(activity, "gump_login").performClick();
        waitFor(() -> toast(activity, "login_fail").equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(events.isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void signInFormChecksItsFieldsBeforeSending() {
        ContainerActivity activity = open();
        // Each case gives a username, a password and the string resource of the expected toast.
        // The cases are an empty and a too-short name, a name that is not an email, and passwords
        // of 5 and 21 characters.
        String[][] cases = { { "", "secret1", "illegal_uname_tip" }, { "abc", "secret1", "illegal_uname_tip" },
                { "not-an-email", "secret1", "invalid_email" }, { "ann@example.com", "12345", "illegal_pwd_tip" },
                { "ann@example.com", "123456789012345678901", "illegal_pwd_tip" } };
        for (String[] c : cases) {
            fill(activity, c[0], c[1]);
            view(activity, "gump_login").performClick();
            // The username serves as the assertion message and names the failing case.
            assertEquals(c[0], toast(activity, c[2]), ShadowToast.getTextOfLatestToast());
        }
        // No invalid form may reach the backend's login endpoint.
        assertTrue(backend.received("/gump/login.do").isEmpty());
    }

    @Test
    public void quickPlayMakesSavesAndSignsInAQuickAccount() {
        ContainerActivity activity = open();
        view(activity, "play").performClick();
        GumpUser user = signedIn();
        assertEquals(4, user.getAccountType());
        GumpPreference prefs = GumpPreference.getInstance(game);
        assertEquals(4, prefs.getLoginType());
        assertFalse(prefs.getQuickUsername().isEmpty());
        // The password sent on quick login must be the one saved in preferences, which is what
        // lets a later start sign the same quick account in.
        assertEquals(prefs.getQuickPassword(), backend.received("/quick/login.do").get(0).get("passwd"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedQuickRegisterGivesItsToast() {
        GumpSDK.appId = "unknown";
        ContainerActivity activity = open();
        view(activity, "play").performClick();
        waitFor(() -> toast(activity, "gen_quick_acc_err").equals(ShadowToast.getTextOfLatestToast()));
        // A failed quick registration leaves the saved login type at -1.
        assertEquals(-1, GumpPreference.getInstance(game).getLoginType());
    }

    @Test
    public void nextStartSignsInBySavedTypeAfterTheDelay() {
        String uid = registered("cat@example.com", "secret1");
        ContainerActivity activity = startSignIn().get();
        assertNotNull(view(activity, "switch_user"));
        // The first login.do request came from registered, and the second is this start's
        // automatic sign-in. After 100 ms nothing has been reported; only after another 3000 ms is
        // the user signed in and the screen finishing. That window is the one in which switch_user
        // can still stop it.
        waitFor(() -> backend.received("/gump/login.do").size() == 2);
        idleFor(100);
        assertTrue(events.isEmpty());
        idleFor(3000);
        assertEquals(uid, signedIn().getUid());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nextStartSignsInTheQuickAccount() {
        ContainerActivity first = open();
        view(first, "play").performClick();
        String uid = signedIn().getUid();
        events.clear();
        startSignIn();
        // The second quick login request is the automatic one; idling 3000 ms lets the delayed
        // sign-in complete.
        waitFor(() -> backend.received("/quick/login.do").size() == 2);
        idleFor(3000);
        GumpUser user = signedIn();
        assertEquals(uid, user.getUid());
        assertEquals(4, user.getAccountType());
    }

    @Test
    public void switchUserStopsAutoSignInAndShowsTheChoice() {
        registered("dan@example.com", "secret1");
        ContainerActivity activity = startSignIn().get();
        // Clicking switch_user during the delay brings the sign-in form back. Even after the
        // backend answered and the delay passed, nothing is reported and the screen stays open.
        view(activity, "switch_user").performClick();
        waitFor(() -> view(activity, "gump_login") != null);
        waitFor(() -> backend.received("/gump/login.do").size() == 2);
        idleFor(3000);
        assertTrue(events.isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void recreatedScreenKeepsOneSignChoiceForm() {
        ActivityController<ContainerActivity> controller = startSignIn();
        // Recreating the activity must not add the sign-in choice a second time; counting views
        // with the text Sign in catches a duplicate.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> forms = new ArrayList<View>();
        controller.get().getWindow().getDecorView().findViewsWithText(forms, "Sign in", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, forms.size());
    }

    @Test
    public void backCancelsAndLogoutIsReported() {
        ContainerActivity activity = open();
        // Back on the first screen reports canceled, and logout then appends its own event after
        // it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("canceled", events.get(0));
        GumpSDK.logout(game);
        assertEquals("logout", events.get(1));
    }
}
