/*
 * Collects the subject's first and last name with an agreement switch, enabling continue only when
 * both names are non-empty and the switch is on. A shared TextWatcher and the switch listener call
 * validateFields on each change. Continue writes the subject names onto the current submission in
 * a Realm write transaction and opens LegalReleaseFragment, leaving the authorizing names as they
 * were set before.
 */
package com.valdano.cnsayin.views;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.valdano.cnsayin.MainActivity;
import com.valdano.cnsayin.R;
import com.valdano.cnsayin.components.TitleView;
import com.valdano.cnsayin.events.FragmentLaunchedEvent;
import com.valdano.cnsayin.helpers.AnimButton;
import com.valdano.cnsayin.helpers.AnimImageButton;
import com.valdano.cnsayin.models.ChallengeSubmission;
import com.valdano.cnsayin.service.ChallengeSubmissionService;

import io.realm.Realm;

public class LegalOver18NameFragment extends BaseFragment {

    private View rootView;

    //V I E W S
    private EditText subjectFirstName;
    private EditText subjectLastName;
    private SwitchCompat agreeSwitch;
    private AnimButton continueButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_legal_over_18_name, container, false);

        //find views and set up
        TitleView titleView = (TitleView) rootView.findViewById(R.id.send_to_cn);
        titleView.setText(getString(R.string.common_send_to_cn));
        subjectFirstName = (EditText) rootView.findViewById(R.id.subjectFirstName);
        // Both fields share textWatcher, which is set at construction before this runs.
        subjectFirstName.addTextChangedListener(textWatcher);
        subjectLastName = (EditText) rootView.findViewById(R.id.subjectLastName);
        subjectLastName.addTextChangedListener(textWatcher);
        agreeSwitch = (SwitchCompat) rootView.findViewById(R.id.sync_switch);
        agreeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                validateFields();
            }
        });

        // Must be assigned before validateFields below, which calls setEnabled on it.
        continueButton = (AnimButton) rootView.findViewById(R.id.bypass_legal_over_18_name);

        // Starts the button disabled because the fields begin empty.
        validateFields();

        //back button
        AnimImageButton backButton = (AnimImageButton) rootView.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).onBackPressed();
            }
        });

        //set up buttons
        AnimButton bypassViewButton = (AnimButton) rootView.findViewById(R.id.bypass_legal_over_18_name);
        // Same view id as continueButton, so the listener goes on the button that validateFields
        // enables and disables.
        bypassViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The transaction opens before the submission is fetched and closes right after
                // the two setters.
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();

                ChallengeSubmission challengeSubmission = ChallengeSubmissionService.getChallengeSubmission();
                challengeSubmission.setSubjectFirstName(subjectFirstName.getText().toString());
                challengeSubmission.setSubjectLastName(subjectLastName.getText().toString());

                realm.commitTransaction();
                realm.close();

                ((MainActivity) getActivity()).fragmentLaunched(new FragmentLaunchedEvent(new LegalReleaseFragment()));
            }
        });

        return rootView;
    }

    private void validateFields() {
        String firstNameString = subjectFirstName.getText().toString();
        String lastNameString = subjectLastName.getText().toString();
        // Raw text length is checked, so whitespace alone counts as a name.
        if (firstNameString.length() > 0 && lastNameString.length() > 0 && agreeSwitch.isChecked()) {
            continueButton.setEnabled(true);
        } else {
            continueButton.setEnabled(false);
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // Rechecks on every edit.
            validateFields();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    public void onResume() {
        // The footer is shown again on each resume.
        super.onResume();

        ((MainActivity) getActivity()).showFooter();
    }
}
