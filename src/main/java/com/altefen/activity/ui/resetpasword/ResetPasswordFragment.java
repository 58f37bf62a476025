/*
 * Runs the first page of the password-reset pager. When its view is created, it logs in with the
 * sign-up credentials from the client settings. It then asks for a ten-character account number,
 * checked by Saripaar annotations, and posts it to the reset-password endpoint with a header built
 * from the stored session ID. On success, the customer ID and secret question go into the view
 * model shared with the hosting activity, and the activity moves to the next page. The background
 * tasks share one progress dialog.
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

import com.google.gson.reflect.TypeToken;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.altefen.R;
import com.altefen.activity.ResetPasswordActivity;
import com.altefen.bean.ResetPwdAcctValidationResponse;
import com.altefen.fragment.BaseFragment;
import com.altefen.fragment.AltefenPref;
import com.altefen.services.AltefenService;
import com.altefen.tools.Common;
import com.altefen.tools.Utils;

import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;

public class ResetPasswordFragment extends BaseFragment implements Validator.ValidationListener {

    /**
     * Owned by ResetPasswordActivity and read by VerifySecretQuestionFragment on the next page.
     */
    ResetPasswordPageViewModel viewModel;
    private Validator validator;
    private AltefenPref altefenPref;
    ProgressDialog progress;

    /**
     * Validation requires a non-empty value of exactly ten characters, so "123456789" fails with
     * this message.
     */
    @NotEmpty
    @Length(min = 10, max = 10, message = "Account number must be 10 digits")
    EditText et_account_number;

    private Button btn_continue;

    public static ResetPasswordFragment newInstance() {
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        return fragment;
    }

    public ResetPasswordFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Validator reads the annotated fields of this fragment and reports to
        // onValidationSucceeded or onValidationFailed.
        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reset_password, container, false);
        // The host must be ResetPasswordActivity, or this cast throws ClassCastException.
        viewModel = ((ResetPasswordActivity) getActivity()).resetPasswordPageViewModel;
        altefenPref = new AltefenPref(getActivity());
        progress = new ProgressDialog(getActivity());
        // Runs before any task starts, because both tasks use restClient.
        initRestClient();

        et_account_number = (EditText) rootView.findViewById(R.id.et_account_number);

        // Runs each time the view is created, so a recreated page signs in again.
        new AutoSignIn().execute();

        btn_continue = (Button) rootView.findViewById(R.id.btn_continue);
        btn_continue.setOnClickListener(v -> {
            validator.validate();
        });

        return rootView;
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
        new ContinueResetPassword().execute();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each error goes onto its own field, and errors on any other kind of view become toasts.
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
     * Finishes the host activity with RESULT_OK.
     */
    public void cancel() {
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    private class ContinueResetPassword extends AsyncTask<String, Void, Boolean> {

        ResetPwdAcctValidationResponse response;
        String _errorDetails;
        String account_number;

        @Override
        protected void onPreExecute() {
            // The field is read here on the main thread because doInBackground must not touch
            // views.
            account_number = Utils.getText(et_account_number);
            showLoader(getString(R.string.label_processing));
        }

        @Override
        protected Boolean doInBackground(String... params) {

            try {
                // This empty response is replaced by the parsed one. It remains only if an
                // exception skips the parse, and then the task returns false.
                response = new ResetPwdAcctValidationResponse();
                // Header value is "Altefen:" followed by the current session ID.
                String authHeader = "Altefen:" + altefenPref.getSessionID();
                // The endpoint is the client API base URL followed by Common.urlResetPassword.
                String urlValidate = altefenPref.getClientSetting().getNibssClientApiURL() + String.format(Common.urlResetPassword);

                JSONObject submitJson = new JSONObject();
                submitJson.put("AccountNumber", account_number);

                InputStream result = restClient.postBinaryToken(urlValidate, submitJson.toString(), authHeader);
                // Any failure while reading or parsing is thrown into the catch, and its message
                // becomes the alert text.
                String json = Utils.getNibssApiPayload(result);

                response = Utils.getApiJsonObject(json,
                        new TypeToken<ResetPwdAcctValidationResponse>() {
                        }.getType());

            } catch (Exception e) {
                _errorDetails = e.getMessage();
                e.printStackTrace();
                return false;
            }

            return true;
        }


        @Override
        protected void onPostExecute(final Boolean result) {
            // The task can finish after the fragment is detached, and getString or getActivity
            // would then fail, so nothing is done in that case.
            if (isAdded()) {
                hideLoader();

                // The account number, customer ID and secret question are stored before nextPage,
                // because the secret-question page reads them from the view model.
                if (result) {
                    viewModel.setAcountNumber(Utils.getText(et_account_number));
                    viewModel.setCustomerId(response.getCustomerId());
                    viewModel.setSecretQuestion(response.getSecretQuestion());
                    ((ResetPasswordActivity) getActivity()).nextPage();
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
     * Logs in with the sign-up user before any reset request. Any failure shows an alert while the
     * fragment is attached, with no session-expiry check.
     */
    private class AutoSignIn extends AsyncTask<String, Void, Boolean> {
        private String errorMessage;

        @Override
        protected void onPreExecute() {
            // The dialog is made non-cancellable so the page cannot be used until the login
            // attempt ends. That setting stays on this dialog for later showLoader calls too.
            progress.setMessage(getString(R.string.lbl_loading));
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected Boolean doInBackground(String... param) {
            try {
                AltefenService sAgencyService = new AltefenService(altefenPref, restClient);
                // Logs in with the sign-up user ID, password and stored branch. Its return value
                // is not used, and only an exception counts as failure.
                sAgencyService.Login(altefenPref.getClientSetting().getsignUpUserID(), altefenPref.getClientSetting().getsignUpUserPwd(), altefenPref.getBranch(), 6, true);

            } catch (Exception e) {
                errorMessage = e.getMessage();
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            if (progress.isShowing())
                progress.dismiss();

            // Failure is only reported while the fragment is still attached.
            if (!result && isAdded())
                showAlert(getActivity(), getString(R.string.label_error), errorMessage);
        }
    }

    /**
     * Dismisses the shared progress dialog only if it is showing.
     */
    private void hideLoader() {
        if (progress.isShowing())
            progress.dismiss();
    }

    /**
     * Reuses the shared dialog. It stays non-cancellable because AutoSignIn set that earlier on
     * the same instance.
     */
    private void showLoader(String message) {
        progress.setMessage(message);
        progress.show();
    }

}
