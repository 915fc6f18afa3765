/*
 * Starts an automatic login through the shared PassportLogin instance, with the action taken from
 * the fragment arguments. Tapping switch_user sets PassportLogin.loginInterrupted and replaces the
 * whole login_root area with LoginContainerFragment, where the user picks a sign-in method by
 * hand.
 */
package com.lormebex.sdk.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormebex.sdk.passport.PassportLogin;
import com.lormebex.sdk.util.ResourceLookup;
import com.lormebex.sdk.tracking.TrackingFragment;

public class LoginFragment extends TrackingFragment {

    private PassportLogin passportLogin;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The caller must set arguments; if the actionType key is missing, Bundle.getInt returns
        // 0.
        int actionId = getArguments().getInt("actionType");
        passportLogin.autoLogin(this, actionId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here because onCreate runs before onActivityCreated, which uses it.
        passportLogin = PassportLogin.getInstance(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(ResourceLookup.getLayoutId(getActivity(),"fragment_loging"),container,false);
        TextView switchUser = (TextView) v.findViewById(ResourceLookup.getId(getActivity(), "switch_user"));
        switchUser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This is a static flag on PassportLogin, set before the screen is replaced.
                PassportLogin.loginInterrupted=true;
                getFragmentManager().beginTransaction().replace(ResourceLookup.getId(getActivity(), "login_root"), Fragment.instantiate(getActivity(), LoginContainerFragment.class.getName())).commit();
            }
        });
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // PassportLogin sees the result first; only results it returns false for reach the default
        // Fragment handling.
        if(!passportLogin.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
