/*
 * Collects a first and last name plus a switch, and enables the continue button only when both
 * names are non-empty and the switch is on. A shared TextWatcher and the switch listener both call
 * validateFields on every change. On continue, the names are written as both the authorizing and
 * the subject names of the current submission in one Realm write transaction, then
 * LegalGuardianFragment opens.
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

public class LegalNameEntryFragment extends BaseFragment {

    private View rootView;

    //V I E W S
    private EditText firstName;
    private EditText lastName;
    private SwitchCompat legalSwitch;
    private AnimButton bypassViewButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_legal_name_entry, container, false);

        //find views and set values
        TitleView titleView = (TitleView) rootView.findViewById(R.id.send_to_cn);
        titleView.setText(getString(R.string.common_send_to_cn));

        //set up views
        firstName = (EditText) rootView.findViewById(R.id.firstName);
        // Both fields share the textWatcher field, which is already set because field initializers
        // run when the fragment is constructed.
        firstName.addTextChangedListener(textWatcher);
        lastName = (EditText) rootView.findViewById(R.id.lastName);
        lastName.addTextChangedListener(textWatcher);
        legalSwitch = (SwitchCompat) rootView.findViewById(R.id.sync_switch);
        // Toggling the switch rechecks the fields.
        legalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                validateFields();
            }
        });

        //back button
        AnimImageButton backButton = (AnimImageButton) rootView.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).onBackPressed();
            }
        });

        bypassViewButton = (AnimButton) rootView.findViewById(R.id.bypass_legal_name_entry);

        bypassViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ChallengeSubmission cs = ChallengeSubmissionService.getChallengeSubmission();

                // All four setters run inside a write transaction on the default Realm instance,
                // which is closed right after the commit.
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                cs.setAuthFirstName(firstName.getText().toString());
                cs.setAuthLastName(lastName.getText().toString());
                // The subject names default to the same person; LegalOver18NameFragment later
                // overwrites only the subject names.
                cs.setSubjectFirstName(firstName.getText().toString());
                cs.setSubjectLastName(lastName.getText().toString());
                realm.commitTransaction();
                realm.close();

                ((MainActivity) getActivity()).fragmentLaunched(new FragmentLaunchedEvent(new LegalGuardianFragment()));
            }
        });

        // Runs once after all views are found, so the button starts disabled while the fields are
        // empty.
        validateFields();

        return rootView;
    }

    private void validateFields() {
        String firstNameString = firstName.getText().toString();
        String lastNameString = lastName.getText().toString();
        // Length is checked on the raw text, so a single space counts as a name.
        if (firstNameString.length() > 0 && lastNameString.length() > 0 && legalSwitch.isChecked()) {
            bypassViewButton.setEnabled(true);
        } else {
            bypassViewButton.setEnabled(false);
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // Runs on every keystroke, paste or deletion.
            validateFields();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    public void onResume() {
        // The footer is shown again on every resume.
        super.onResume();

        ((MainActivity) getActivity()).showFooter();
    }
}
