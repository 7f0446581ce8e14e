/*
 * Asks whether the user is the legal guardian, greeting them by the stored authorizing first name.
 * Yes opens LegalReleaseFragment, no opens LegalOver18QueryFragment, back defers to the activity,
 * and the footer is shown on each resume.
 */
package com.valdano.cnsayin.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdano.cnsayin.MainActivity;
import com.valdano.cnsayin.R;
import com.valdano.cnsayin.components.TitleView;
import com.valdano.cnsayin.events.FragmentLaunchedEvent;
import com.valdano.cnsayin.helpers.AnimButton;
import com.valdano.cnsayin.helpers.AnimImageButton;
import com.valdano.cnsayin.service.ChallengeSubmissionService;

public class LegalGuardianFragment extends BaseFragment {

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated afresh on every view creation; nothing is cached between views.
        rootView = inflater.inflate(R.layout.fragment_legal_guardian, container, false);

        //find views and set values
        TitleView titleView = (TitleView) rootView.findViewById(R.id.send_to_cn);
        TextView name = (TextView) rootView.findViewById(R.id.name);

        titleView.setText(getString(R.string.common_send_to_cn));
        // Reads the name from the current submission, which LegalNameEntryFragment sets before
        // opening this screen in the shown flow; a comma is appended for the greeting.
        name.setText(ChallengeSubmissionService.getChallengeSubmission().getAuthFirstName() + ",");

        //back button
        AnimImageButton backButton = (AnimImageButton) rootView.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).onBackPressed();
            }
        });

        //set up buttons
        AnimButton yesButton = (AnimButton) rootView.findViewById(R.id.legal_guardian_yes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).fragmentLaunched(new FragmentLaunchedEvent(new LegalReleaseFragment()));
            }
        });

        AnimButton noButton = (AnimButton) rootView.findViewById(R.id.legal_guardian_no);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).fragmentLaunched(new FragmentLaunchedEvent(new LegalOver18QueryFragment()));
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        // The footer is shown again on every resume, since the video screen hides it.
        super.onResume();

        ((MainActivity) getActivity()).showFooter();
    }
}
