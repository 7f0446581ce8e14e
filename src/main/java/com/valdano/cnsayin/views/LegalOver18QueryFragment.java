/*
 * Shows a yes-or-no question screen that greets the author by the first name stored in the shared
 * submission from ChallengeSubmissionService. Yes launches LegalOver18DescriptionFragment and no
 * launches LegalSorryFragment, both through MainActivity.fragmentLaunched. Back defers to the
 * activity's own back handling. The footer is shown again on each resume.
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

public class LegalOver18QueryFragment extends BaseFragment {

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_legal_over_18_query, container, false);

        final TitleView titleView = (TitleView) rootView.findViewById(R.id.send_to_cn);
        TextView name = (TextView) rootView.findViewById(R.id.name);
        titleView.setText(getString(R.string.common_send_to_cn));
        // The trailing comma sets the name up as the greeting before the question text, for
        // example a first name of Sam shows as "Sam,".
        name.setText(ChallengeSubmissionService.getChallengeSubmission().getAuthFirstName() + ",");

        AnimImageButton backButton = (AnimImageButton) rootView.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).onBackPressed();
            }
        });

        AnimButton yesButton = (AnimButton) rootView.findViewById(R.id.legal_release_over_18_yes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).fragmentLaunched(new FragmentLaunchedEvent(new LegalOver18DescriptionFragment()));
            }
        });

        AnimButton noButton = (AnimButton) rootView.findViewById(R.id.legal_release_over_18_no);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).fragmentLaunched(new FragmentLaunchedEvent(new LegalSorryFragment()));
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the footer comes back after screens such as the splash or
        // upload screens have hidden it.
        super.onResume();
        ((MainActivity) getActivity()).showFooter();
    }
}
