/*
 * Hosts the login screens as child fragments inside its "container" view, under a shared header
 * with a back button, a title and a logo. On first creation it adds SignChoiceFragment with the
 * tag "sign_choice". Children reach it through getParentFragment to change the header. The back
 * button pops the child back stack, which SignChoiceFragment pushes SignFragment onto. Activity
 * results are forwarded to the sign-choice child.
 */
package com.lormebex.sdk.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormebex.sdk.util.ResourceLookup;
import com.lormebex.sdk.tracking.TrackingFragment;

public class LoginContainerFragment extends TrackingFragment {

    private TextView titleView;
    private ImageView backButton;
    private ImageView logoView;
    private SignChoiceFragment signChoiceFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are looked up by resource name at run time; the setters below need this method to
        // have run first, or their fields are null.
        View v = inflater.inflate(ResourceLookup.getLayoutId(getActivity(), "fragment_container"), container, false);
        backButton = (ImageView) v.findViewById(ResourceLookup.getId(getActivity(), "btn_back"));
        titleView = (TextView) v.findViewById(ResourceLookup.getId(getActivity(), "title"));
        logoView = (ImageView) v.findViewById(ResourceLookup.getId(getActivity(), "log"));
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getChildFragmentManager().popBackStack();
            }
        });

        // Looks up the child by tag before adding one, so a recreated fragment reuses the restored
        // child instead of stacking a second one.
        signChoiceFragment = (SignChoiceFragment) getChildFragmentManager().findFragmentByTag("sign_choice");
        if (signChoiceFragment == null) {
            signChoiceFragment = new SignChoiceFragment();
            getChildFragmentManager().beginTransaction().add(ResourceLookup.getId(getActivity(), "container"), signChoiceFragment, "sign_choice").commit();
        }
    }

    public void setBackVisibility(int backVisibility) {
        backButton.setVisibility(backVisibility);
    }

    public void setLogoVisibility(int visibility) {
        logoView.setVisibility(visibility);
    }

    public void setLogoImage(int iconId) {
        logoView.setImageResource(iconId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the sign-choice child, which offers it to PassportLogin first.
        signChoiceFragment.onActivityResult(requestCode, resultCode, data);
    }
}
