/*
 * Offers the sign-in choices inside LoginContainerFragment: email and password login, a link to
 * the sign-up screen, quick play without an account, and VK and Facebook login. The VK and
 * Facebook buttons are hidden when disabled in GumpSDK. onCreateView binds the views and
 * onActivityCreated wires the listeners, so that callback order matters. Every sign-in path goes
 * through the shared PassportLogin instance, which also gets activity results first.
 */
package com.lormebex.sdk.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.passport.PassportLogin;
import com.lormebex.sdk.util.ChannelChecker;
import com.lormebex.sdk.util.Logger;
import com.lormebex.sdk.util.ResourceLookup;
import com.lormebex.sdk.tracking.TrackingFragment;

public class SignChoiceFragment extends TrackingFragment {

    private static final String logTag = "SignChoiceFragment";
    /**
     * Shared instance fetched in onCreate; the click handlers and onActivityResult rely on it.
     */
    private PassportLogin passportLogin;

    private EditText usernameInput;
    private EditText passwordInput;
    private Button loginButton;
    private Button regButton;
    private Button playButton;
    private ImageView fbLoginButton;
    private ImageView vkLoginButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.error(logTag, "fbId:" + GumpSDK.fbId);
        passportLogin = PassportLogin.getInstance(getActivity());

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assumes the parent is LoginContainerFragment, as it is when that class adds this one.
        // The header is reset so that on this first screen the back button is hidden and the title
        // is blank.
        LoginContainerFragment f = (LoginContainerFragment) getParentFragment();
        f.setBackVisibility(View.INVISIBLE);
        f.setTitle("");

        // The logo is only changed when the flag is on; otherwise its visibility stays as it was,
        // including GONE if SignFragment set it.
        if(GumpSDK.logoShow) {
            f.setLogoVisibility(View.VISIBLE);
            f.setLogoImage(ResourceLookup.getDrawable(getActivity(),"logo"));
        }

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = usernameInput.getText().toString();
                String password = passwordInput.getText().toString();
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
                // Only validated input reaches PassportLogin, marked with the registered account
                // type.
                passportLogin.emailLogin(getActivity(), GumpPreference.ACCOUNT_TYPE_REG, username, password);
            }
        });

        regButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces this screen with SignFragment in the same container and records the
                // change on the back stack, so the parent's back button returns here. As a child
                // fragment, getFragmentManager is the parent's child manager.
                getFragmentManager().beginTransaction().addToBackStack("login").replace(ResourceLookup.getId(getActivity(), "container"), new SignFragment()).commit();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passportLogin.quickRegister(getActivity());
            }
        });

        vkLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passportLogin.vkLogin(SignChoiceFragment.this);
            }
        });

        fbLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passportLogin.facebookLogin(SignChoiceFragment.this);
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourceLookup.getLayoutId(getActivity(), "fragment_sign_choice"),container,false);
        usernameInput = (EditText) v.findViewById(ResourceLookup.getId(getActivity(), "username"));
        passwordInput = (EditText) v.findViewById(ResourceLookup.getId(getActivity(), "pwd"));
        loginButton = (Button) v.findViewById(ResourceLookup.getId(getActivity(), "gump_login"));
        regButton = (Button) v.findViewById(ResourceLookup.getId(getActivity(), "gump_reg"));
        playButton = (Button) v.findViewById(ResourceLookup.getId(getActivity(), "play"));
        vkLoginButton = (ImageView) v.findViewById(ResourceLookup.getId(getActivity(),"vk_login"));
        fbLoginButton = (ImageView) v.findViewById(ResourceLookup.getId(getActivity(),"fb_login"));
        // Disabled providers are hidden with GONE, so they take no space; their click listeners
        // are still set later.
        if(!GumpSDK.fbEnable) {
            fbLoginButton.setVisibility(View.GONE);
        }
        if(!GumpSDK.vkEnable) {
            vkLoginButton.setVisibility(View.GONE);
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that PassportLogin does not claim fall through to the base Fragment handling;
        // LoginContainerFragment routes results here.
        if(!passportLogin.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
