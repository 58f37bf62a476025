/*
 * Password-change screen: Saripaar annotations on the three fields declare the rules, and the
 * submit button runs the validator. On success, a ChangePassword AsyncTask sends the new and
 * current passwords through the service class. While the new password is typed, four labels turn
 * blue or red per rule. Success shows a confirmation that finishes the activity with RESULT_OK;
 * failure shows the error unless IsSessionExpired has already handled it.
 */
package com.altefen.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.altefen.R;
import com.altefen.services.AltefenService;
import com.altefen.tools.Utils;

import java.util.List;

public class ChangePasswordFragment extends BaseFragment implements Validator.ValidationListener {

    /**
     * Saripaar reads these annotations through the Validator created in onCreate; the fields are
     * assigned in onCreateView, before the submit button can trigger validation.
     */
    @NotEmpty
    EditText et_current_password;
    /**
     * The new password must have at least 6 characters and meet the library's
     * ALPHA_NUMERIC_MIXED_CASE_SYMBOLS scheme.
     */
    @Password(min = 6, scheme = Password.Scheme.ALPHA_NUMERIC_MIXED_CASE_SYMBOLS)
    EditText et_new_password;
    @ConfirmPassword
    EditText et_confirm_new_password;
    TextView tv_6_char;
    TextView tv_upper_char;
    TextView tv_1_num;
    TextView tv_1_sym;
    private Button bt_submit;
    ProgressDialog progress;
    private AltefenPref altefenPref;

    private Validator validator;

    public ChangePasswordFragment() {
    }

    public static ChangePasswordFragment newInstance() {
        return new ChangePasswordFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The validator is bound to this fragment, so it scans this fragment's annotated fields;
        // results arrive in onValidationSucceeded or onValidationFailed.
        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);

        // ChangePassword uses restClient and altefenPref, so both must be set before submit can
        // run.
        initRestClient();
        altefenPref = new AltefenPref(getActivity());
        // One progress dialog is reused for every submit; showLoader and hideLoader only set its
        // message and show or dismiss it.
        progress = new ProgressDialog(getActivity());
        progress.setCancelable(false);

        et_current_password = (EditText) view.findViewById(R.id.et_current_password);
        et_new_password = (EditText) view.findViewById(R.id.et_new_password);
        et_new_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The indicators are refreshed after every edit to the new password.
                setPaswordIndicator(s.toString());
            }
        });
        et_confirm_new_password = (EditText) view.findViewById(R.id.et_confirm_new_password);
        tv_6_char = (TextView) view.findViewById(R.id.tv_6_char);
        tv_upper_char = (TextView) view.findViewById(R.id.tv_upper_char);
        tv_1_num = (TextView) view.findViewById(R.id.tv_1_num);
        tv_1_sym = (TextView) view.findViewById(R.id.tv_1_sym);
        bt_submit = (Button) view.findViewById(R.id.btn_submit);
        bt_submit.setOnClickListener(v -> {
            // Validation calls back into this fragment, which starts the task only on success.
            validator.validate();
        });

        Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
        bt_cancel.setOnClickListener(v -> {
            cancel();
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onValidationSucceeded() {
        hideSoftKeyboard();
        // A new task instance is created for each submit because an AsyncTask can run only once.
        new ChangePassword().execute();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each error is set on its EditText via setError, or shown as a toast otherwise; the
        // collated message joins all the failed rules for that view.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(getContext());

            // Display error messages ;)
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                showToast(message);
            }
        }
    }

    /**
     * Colors each rule label blue when met and red when not: a digit, at least 6 characters, a
     * symbol as judged by Utils.hasSymbol with "_" as its second argument, and an uppercase
     * letter. For example, "abc1" turns the digit label blue but the length and uppercase labels
     * red.
     */
    private void setPaswordIndicator(String str) {

        if (Utils.hasDigit(str)) {
            tv_1_num.setTextColor(Color.BLUE);
        } else {
            tv_1_num.setTextColor(Color.RED);
        }

        if (str.length() >= 6) {
            tv_6_char.setTextColor(Color.BLUE);
        } else {
            tv_6_char.setTextColor(Color.RED);
        }

        if (Utils.hasSymbol(str, "_")) {
            tv_1_sym.setTextColor(Color.BLUE);
        } else {
            tv_1_sym.setTextColor(Color.RED);
        }

        // Detects an uppercase letter by comparing the text with its lowercased form: any
        // difference means one was present, so "aBc" differs from "abc" and turns the label blue.
        if (!str.equals(str.toLowerCase())) {
            tv_upper_char.setTextColor(Color.BLUE);
        } else {
            tv_upper_char.setTextColor(Color.RED);
        }
    }

    /**
     * Cancel also returns RESULT_OK, so the caller sees the same result code as after a successful
     * change.
     */
    public void cancel() {
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    private void hideLoader() {
        if (progress.isShowing()) {
            progress.dismiss();
        }
    }

    private void showLoader(String message) {
        progress.setMessage(message);
        progress.show();
    }

    public class ChangePassword extends AsyncTask<String, Void, Boolean> {

        String password;
        String oldPassword;
        String _errorDetails;

        @Override
        protected void onPreExecute() {
            // Field text is read in onPreExecute because it runs on the UI thread, where views may
            // be touched; doInBackground works only with these copies.
            password = Utils.getText(et_new_password);
            oldPassword = Utils.getText(et_current_password);
            showLoader(getString(R.string.label_processing));
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                AltefenService altefenService = new AltefenService(altefenPref, restClient);
                // The new password is passed first and the current one second; any exception
                // becomes _errorDetails through its message.
                altefenService.ChangePasswrod(password, oldPassword);
                return true;
            } catch (Exception e) {
                _errorDetails = e.getMessage();
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Skipped while the fragment is detached, so no dialog is built without an activity;
            // the loader is hidden on both branches.
            if (isAdded()) {
                if (success) {
                    hideLoader();
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Password changed successfully.")
                            .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                                dialog.cancel();
                                // Pressing OK on the success dialog finishes the activity with
                                // RESULT_OK, as cancel does.
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            }).show();
                } else {
                    hideLoader();
                    // When the error text marks an expired session, IsSessionExpired has already
                    // shown its own dialog, so the generic error alert is skipped.
                    if (!IsSessionExpired(_errorDetails)) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.label_error))
                                .setMessage(_errorDetails)
                                .setPositiveButton(R.string.label_ok, (dialog, which) -> dialog.cancel())
                                .show();
                    }
                }
            }
        }
    }
}
