/*
 * Collects an email address and the agreement switch, and enables continue only when both are
 * given. On continue it writes the address into the current submission from
 * ChallengeSubmissionService inside a Realm transaction, then launches LegalUploadVideoFragment
 * with the footer hidden. validateFields runs once at creation and again on every text change and
 * switch toggle, so the button follows both inputs.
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

/**
 * The last consent step: takes the email address and the agreement to the release, stores the
 * address on the submission and starts the upload.
 */
public class LegalReleaseFragment extends BaseFragment {

    private View rootView;

    //V I E W S
    private EditText emailAddress;
    /**
     * Kept as a field because validateFields reads it from listeners after onCreateView returns.
     */
    private SwitchCompat agreeSwitch;
    /**
     * Enabled and disabled only by validateFields.
     */
    private AnimButton continueButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_legal_release, container, false);

        //find views and set up
        TitleView titleView = (TitleView) rootView.findViewById(R.id.send_to_cn);
        titleView.setText(getString(R.string.common_send_to_cn));
        emailAddress = (EditText) rootView.findViewById(R.id.emailAddress);
        // The watcher field is set by its initializer when the fragment is constructed, so it is
        // not null here.
        emailAddress.addTextChangedListener(textWatcher);
        agreeSwitch = (SwitchCompat) rootView.findViewById(R.id.sync_switch);
        agreeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                validateFields();
            }
        });

        // Must be found before the first validateFields call, which sets its enabled state; the
        // switch listener above fires only on later toggles.
        continueButton = (AnimButton) rootView.findViewById(R.id.bypass_legal_release);
        // Sets the starting state, which is disabled while the field is empty or the switch is
        // off.
        validateFields();

        //back button
        AnimImageButton backButton = (AnimImageButton) rootView.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).onBackPressed();
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The email is set between beginTransaction and commitTransaction so a
                // Realm-managed submission may be changed; the instance is closed once the change
                // is committed.
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                ChallengeSubmission challengeSubmission = ChallengeSubmissionService.getChallengeSubmission();
                challengeSubmission.setEmailAddress(emailAddress.getText().toString());
                realm.commitTransaction();
                realm.close();

                ((MainActivity) getActivity()).fragmentLaunched(new FragmentLaunchedEvent(new LegalUploadVideoFragment()).hideFooter());
            }
        });

        return rootView;
    }

    /**
     * Continuing needs an email address and the switch on.
     */
    private void validateFields() {
        // Any character counts as input, so an address of a single space enables continue as long
        // as the switch is checked.
        continueButton.setEnabled(emailAddress.getText().toString().length() > 0 && agreeSwitch.isChecked());
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // Runs on every keystroke, so deleting the last character disables continue at once.
            validateFields();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    public void onResume() {
        // Shows the footer on every resume, undoing a hide from the launch event or from a later
        // screen.
        super.onResume();

        ((MainActivity) getActivity()).showFooter();
    }
}
