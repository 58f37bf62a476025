/*
 * Runs the second page of the password-reset pager. It shows the secret question that the first
 * page stored in the shared view model and requires a non-empty answer. It posts that answer with
 * the stored customer ID to the generate-new-password endpoint, using the session-ID header. On
 * success, a dialog reports that a temporary password was sent, and its OK button finishes the
 * activity. On failure, an error alert appears unless IsSessionExpired recognises the message.
 */
package com.altefen.activity.ui.resetpasword;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.altefen.R;
import com.altefen.activity.ResetPasswordActivity;
import com.altefen.fragment.BaseFragment;
import com.altefen.fragment.AltefenPref;
import com.altefen.tools.Common;
import com.altefen.tools.Utils;

import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;

public class VerifySecretQuestionFragment extends BaseFragment implements Validator.ValidationListener {
    ResetPasswordPageViewModel viewModel;
    ProgressDialog progress;
    private Validator validator;
    private Button btn_submit;
    private AltefenPref altefenPref;

    /**
     * Non-empty is the only rule checked for the answer.
     */
    @NotEmpty
    EditText et_secret_answer;

    TextView tv_secret_question;


    public static VerifySecretQuestionFragment newInstance() {
        VerifySecretQuestionFragment fragment = new VerifySecretQuestionFragment();
        return fragment;
    }

    public VerifySecretQuestionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_verify_secret_answer, container, false);
        viewModel = ((ResetPasswordActivity) getActivity()).resetPasswordPageViewModel;
        altefenPref = new AltefenPref(getActivity());
        progress = new ProgressDialog(getActivity());
        initRestClient();

        et_secret_answer = (EditText) rootView.findViewById(R.id.et_secret_answer);
        tv_secret_question = (TextView) rootView.findViewById(R.id.tv_secret_question);
        // ViewPager can create this page before the first page succeeds, so the question may still
        // be null here.
        tv_secret_question.setText(viewModel.getSecretQuestion());

        btn_submit = (Button) rootView.findViewById(R.id.btn_continue);
        btn_submit.setOnClickListener(v -> {
            validator.validate();
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the question again so that a value stored after onCreateView is shown when the
        // fragment resumes.
        tv_secret_question.setText(viewModel.getSecretQuestion());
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
        new ResetPassword().execute();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(getContext());
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                showToast(message);
            }
        }
    }

    public void cancel() {
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }


    private class ResetPassword extends AsyncTask<String, Void, Boolean> {

        String secretAnswer;
        String _errorDetails;

        @Override
        protected void onPreExecute() {
            // The answer is read on the main thread before the request starts.
            secretAnswer = Utils.getText(et_secret_answer);
            showLoader(getString(R.string.label_processing));
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // The header uses the same "Altefen:" plus session ID format as the
                // account-validation request.
                String authHeader = "Altefen:" + altefenPref.getSessionID();
                String urlValidate = altefenPref.getClientSetting().getNibssClientApiURL() + String.format(Common.urlGenerateNewPassword);

                JSONObject submitJson = new JSONObject();
                submitJson.put("SecretAnswer", secretAnswer);
                // The customer ID comes from the first page. If it is null, JSONObject.put removes
                // the key, so no CustomerId is sent.
                submitJson.put("CustomerId", viewModel.getCustomerId());

                InputStream result = restClient.postBinaryToken(urlValidate, submitJson.toString(), authHeader);
                // Parsing the payload surfaces API errors as exceptions
                Utils.getNibssApiPayload(result);

            } catch (Exception e) {
                _errorDetails = e.getMessage();
                e.printStackTrace();
                return false;
            }

            return true;
        }


        @Override
        protected void onPostExecute(final Boolean result) {
            // The task can finish after the fragment is detached, so nothing is done in that case.
            if (isAdded()) {
                hideLoader();

                if (result) {

                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.label_success))
                            .setMessage("New temporary password has been sent to your linked phone number.")
                            .setPositiveButton(R.string.label_ok, (dialog, id) -> {
                                // OK finishes the whole reset activity. The dialog is cancellable,
                                // so Back dismisses it without finishing.
                                getActivity().finish();
                            }).show();

                } else {
                    // An error that IsSessionExpired recognises gets no alert here.
                    if (!IsSessionExpired(_errorDetails))
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.label_error))
                                .setMessage(_errorDetails)
                                .setPositiveButton(R.string.label_ok, (dialog, id) -> {
                                    dialog.cancel();
                                }).show();
                }

            }

        }


    }


    /**
     * Dismisses the progress dialog only if it is showing.
     */
    private void hideLoader() {
        if (progress.isShowing())
            progress.dismiss();
    }

    /**
     * Updates the dialog's message before showing it, so each request shows its own label.
     */
    private void showLoader(String message) {
        progress.setMessage(message);
        progress.show();
    }

}
