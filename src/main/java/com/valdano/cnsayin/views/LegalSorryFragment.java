/*
 * Shows a dead-end screen saying the video cannot be sent, with the same title as the other legal
 * screens. Its only action is back, through the activity's back handling. onResume shows the
 * footer each time the screen comes to the front.
 */
package com.valdano.cnsayin.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valdano.cnsayin.MainActivity;
import com.valdano.cnsayin.R;
import com.valdano.cnsayin.components.TitleView;
import com.valdano.cnsayin.helpers.AnimImageButton;

/**
 * Tells the user that the video cannot be sent without a guardian or an adult's release.
 */
public class LegalSorryFragment extends BaseFragment {

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_legal_sorry, container, false);

        TitleView titleView = (TitleView) rootView.findViewById(R.id.send_to_cn);
        titleView.setText(getString(R.string.common_send_to_cn));

        // Back is the only way off this screen.
        AnimImageButton backButton = (AnimImageButton) rootView.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).onBackPressed();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        // The footer comes back even when this screen was launched with it hidden.
        super.onResume();
        ((MainActivity) getActivity()).showFooter();
    }
}
