/*
 * Shows the explanation for an adult who signs the release for someone else. A back button returns
 * through the activity's back handling, and a continue button launches LegalOver18NameFragment
 * with the launch event's default settings. onResume shows the footer each time the screen comes
 * to the front.
 */
package com.valdano.cnsayin.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valdano.cnsayin.MainActivity;
import com.valdano.cnsayin.R;
import com.valdano.cnsayin.components.TitleView;
import com.valdano.cnsayin.events.FragmentLaunchedEvent;
import com.valdano.cnsayin.helpers.AnimButton;
import com.valdano.cnsayin.helpers.AnimImageButton;

/**
 * Explains to an adult who is not the guardian that they sign the release for the person in the
 * video, then continues to the entry of that person's name.
 */
public class LegalOver18DescriptionFragment extends BaseFragment {

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_legal_over_18_description, container, false);

        TitleView titleView = (TitleView) rootView.findViewById(R.id.send_to_cn);
        titleView.setText(getString(R.string.common_send_to_cn));

        // onBackPressed behaves like the system back key, returning to whatever the back stack
        // holds.
        AnimImageButton backButton = (AnimImageButton) rootView.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).onBackPressed();
            }
        });

        // Continue is never disabled, since this screen takes no input.
        AnimButton continueButton = (AnimButton) rootView.findViewById(R.id.bypass_legal_over_18_description);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).fragmentLaunched(new FragmentLaunchedEvent(new LegalOver18NameFragment()));
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        // The footer is shown on every resume, whatever the launch event asked for, so returning
        // here with back brings it back after a later screen hid it.
        super.onResume();
        ((MainActivity) getActivity()).showFooter();
    }
}
