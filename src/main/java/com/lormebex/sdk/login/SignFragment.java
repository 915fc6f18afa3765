/*
 * Runs the email sign-up screen shown inside LoginContainerFragment. On start it sets the parent
 * header and offers to prefill the username from accounts on the device. A valid submit posts a
 * registration request. When the server accepts it, the same credentials are posted to the login
 * path, and a successful login stores them, notifies GumpSDK.userStateListener and closes the
 * activity. Both requests run on NetAsyncTask through doRequest and handleResponse, and each step
 * is reported through the TrackingFragment pings.
 */
package com.lormebex.sdk.login;

import android.accounts.Account;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lormebex.sdk.ApiConfig;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.NetAsyncTask;
import com.lormebex.sdk.json.JsonResponse;
import com.lormebex.sdk.bean.UserCredentials;
import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.rest.ApiResponse;
import com.lormebex.sdk.rest.DefaultRestClient;
import com.lormebex.sdk.parser.LoginInfoParser;
import com.lormebex.sdk.util.ChannelChecker;
import com.lormebex.sdk.util.ResourceLookup;
import com.lormebex.sdk.tracking.TrackingFragment;

import java.util.List;

public class SignFragment extends TrackingFragment {

    private static final String logTag = "SignFragment";
    private EditText usernameInput;
    private EditText passwordInput;
    private Button signupButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds views by resource name; submitSignup reads these fields later, so it needs this
        // method to have run.
        View v = inflater.inflate(ResourceLookup.getLayoutId(getActivity(), "fragment_signup"), container, false);

        usernameInput = (EditText) v.findViewById(ResourceLookup.getId(getActivity(), "username"));
        passwordInput = (EditText) v.findViewById(ResourceLookup.getId(getActivity(), "pwd"));
        signupButton = (Button) v.findViewById(ResourceLookup.getId(getActivity(), "signup"));
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSignup();
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The parent must be LoginContainerFragment. The header switches to a visible back button
        // and a sign-up title with the logo removed; SignChoiceFragment resets it when that screen
        // is shown again.
        LoginContainerFragment f = (LoginContainerFragment) getParentFragment();
        f.setLogoVisibility(View.GONE);
        f.setBackVisibility(View.VISIBLE);
        f.setTitle(ResourceLookup.getString(getActivity(), "signup"));
        prefillAccount();
        // Sends a page_view ping with this class name as the page id.
        reportPageView(getClass().getName());
        super.onActivityCreated(savedInstanceState);
    }

    private void prefillAccount() {
        // A null or empty list leaves the fields alone. One account fills in directly. Two or more
        // show a picker, and the chosen account fills in the same way.
        final List<Account> accounts = ChannelChecker.getAccounts(getActivity());
        if(accounts != null && !accounts.isEmpty()) {
            if(accounts.size()==1) {
                fillAccount(accounts.get(0));
            }else {
                // Names are copied in list order, so the dialog's index "which" maps straight back
                // to accounts.get(which).
                String[] usernames = new String[accounts.size()];
                for(int i=0;i<accounts.size();i++) {
                    usernames[i] = accounts.get(i).name;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setItems(usernames, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        fillAccount(accounts.get(which));
                    }
                });
                AlertDialog dialog = builder.create();
                // Touches outside do not close the list, but the back key still can, since
                // cancelable is left at its default; the fields then stay empty.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    }

    private void fillAccount(Account account) {
        usernameInput.setText(account.name);
        // Focus moves to the password field, since the username is now filled in.
        passwordInput.requestFocus();
    }

    private void submitSignup() {
        final String username = usernameInput.getText().toString();
        final String password = passwordInput.getText().toString();
        // Same checks, in the same order, as the sign-choice login: a username of at least 4
        // characters that is a valid email, and a password of 6 to 20 characters. The first
        // failure shows its toast and nothing is sent.
        if(TextUtils.isEmpty(username) || username.length()<4) {
            Toast.makeText(getActivity(), ResourceLookup.getString(getActivity(),"illegal_uname_tip"), Toast.LENGTH_SHORT).show();
            return;
        }
        if(!ChannelChecker.isValidEmail(username)) {
            Toast.makeText(getActivity(), ResourceLookup.getString(getActivity(),"invalid_email"), Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextUtils.isEmpty(password) || password.length()<6 || password.length()>20) {
            Toast.makeText(getActivity(), ResourceLookup.getString(getActivity(),"illegal_pwd_tip"), Toast.LENGTH_SHORT).show();
            return;
        }

        // Reported only after the input passes validation.
        reportSubmit("sign");

        new NetAsyncTask(getActivity()){

            protected ApiResponse doRequest(Void... params) {
                DefaultRestClient client = DefaultRestClient.newClient(SignFragment.this.getActivity());
                String deviceId = ChannelChecker.getDeviceId(SignFragment.this.getActivity());
                // Without a device id no request is made; the null result makes handleResponse do
                // nothing, so the user sees no message.
                if(TextUtils.isEmpty(deviceId)) return null;
                return client.post(ApiConfig.GUMP_REG_PATH)
                        .param("deviceId", deviceId)
                        .param("appId",GumpSDK.appId)
                        .param("appkey", GumpSDK.appKey)
                        .param("email", username)
                        .param("passwd",password).execute();
            }

            protected void handleResponse(ApiResponse response) {
                super.onPostExecute(response);
                if(response != null) {
                    Log.d(logTag,"response received");
                    JsonResponse r = (JsonResponse) response.getJson();
                    if(r!=null) {
                        // Code 100000 takes the success path, 100011 shows the user-exists toast,
                        // and any other code shows the generic sign-up failure toast. A null
                        // response or JSON body shows nothing.
                        int code = r.getInt("code");
                        if(code == 100000) {
                            UserCredentials userCredentials = LoginInfoParser.parse(r);
                            // If the credentials can't be parsed, the success path stops here with
                            // no message.
                            if(userCredentials!=null) {
                                GumpPreference.getInstance(SignFragment.this.getActivity()).setLoginType(GumpPreference.ACCOUNT_TYPE_REG);
                                GumpPreference.getInstance(SignFragment.this.getActivity()).setQuickUsername(username);
                                GumpPreference.getInstance(SignFragment.this.getActivity()).setQuickPassword(password);
                                reportSubmitSuccess("sign");
                                // Signs in with the same username and password right after
                                // sign-up; submitLogin repeats the preference writes above.
                                submitLogin(username,password);
                            }
                        }else if(code == 100011) {
                            Toast.makeText(SignFragment.this.getActivity(), ResourceLookup.getString(SignFragment.this.getActivity(),"illegal_user_exist"), Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(SignFragment.this.getActivity(), ResourceLookup.getString(SignFragment.this.getActivity(),"signup_fail"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            // untyped task callbacks hand over to the typed methods above
            @Override
            protected void onPostExecute(Object result) {
                handleResponse((ApiResponse) result);
            }

            protected Object doInBackground(Object... params) {
                return doRequest((Void[]) params);
            }

        }.executeIfNetOk();


    }

    /**
     * Posts a login with the just-registered credentials, using the same parameters as sign-up
     * plus platformId.
     */
    private void submitLogin(final String username, final String password) {


        reportSubmit("login");


        new NetAsyncTask(getActivity()){

            protected ApiResponse doRequest(Void... params) {
                DefaultRestClient client = DefaultRestClient.newClient(SignFragment.this.getActivity());
                String deviceId = ChannelChecker.getDeviceId(SignFragment.this.getActivity());
                // As in sign-up, an empty device id returns null and the response is dropped.
                if(TextUtils.isEmpty(deviceId)) return null;
                return client.post(ApiConfig.GUMP_LOGIN_PATH)
                        .param("deviceId", deviceId)
                        .param("appId",GumpSDK.appId)
                        .param("appkey", GumpSDK.appKey)
                        .param("email", username)
                        .param("passwd",password)
                        .param("platformId", "1").execute();
            }

            protected void handleResponse(ApiResponse response) {
                super.onPostExecute(response);
                // A null response or JSON body is ignored with no message.
                if(response != null && response.getJson() != null) {
                    Log.d(logTag,"response received");
                    JsonResponse r = (JsonResponse) response.getJson();
                    int code = r.getInt("code");
                    if(code == 100000) {
                        UserCredentials u = LoginInfoParser.parse(r);
                        if(u!=null) {

                            GumpPreference.getInstance(SignFragment.this.getActivity()).setLoginType(GumpPreference.ACCOUNT_TYPE_REG);
                            GumpPreference.getInstance(SignFragment.this.getActivity()).setQuickUsername(username);
                            GumpPreference.getInstance(SignFragment.this.getActivity()).setQuickPassword(password);

                            reportSubmitSuccess("login");

                            // The listener is optional; when it is set, it gets a GumpUser with
                            // the registered account type and the parsed session key and uid.
                            if(GumpSDK.userStateListener!=null) {
                                GumpUser gumpUser = new GumpUser();
                                gumpUser.setAccountType(GumpPreference.ACCOUNT_TYPE_REG);
                                gumpUser.setSessionKey(u.sessionKey);
                                gumpUser.setUid(u.userId);
                                GumpSDK.userStateListener.onLoginSuccess(gumpUser);
                            }

                            // Finishes the host activity, which ends the login flow; the toast is
                            // shown after finish, with the same activity as its context.
                            SignFragment.this.getActivity().finish();
                            Toast.makeText(SignFragment.this.getActivity(), ResourceLookup.getString(SignFragment.this.getActivity(), "signup_success"), Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        // Any code other than 100000 pops the back stack when it has entries,
                        // returning to the sign-choice screen without a message, although sign-up
                        // already succeeded at this point.
                        if(getFragmentManager().getBackStackEntryCount()>0) {
                            getFragmentManager().popBackStack();
                        }
                    }

                }
            }

            // untyped task callbacks hand over to the typed methods above
            @Override
            protected void onPostExecute(Object result) {
                handleResponse((ApiResponse) result);
            }

            protected Object doInBackground(Object... params) {
                return doRequest((Void[]) params);
            }

        }.executeIfNetOk();


    }

}
