/*
 * Collects the email address, phone number and optional originating officer number for a
 * multi-page sign-up, and moves the host activity to its next page once they pass. When the view
 * is created, it logs in in the background with the sign-up account from the client settings,
 * behind a non-cancelable progress dialog. The continue button runs the annotation-based
 * validator. On success, the values go into the activity's view model, and server checks for the
 * email and, if one was entered, the officer run as AsyncTasks. These tasks share the
 * emailValidated and brokerValidated flags, and checkAndGotoNext advances only when both are true.
 */
package com.altefen.activity.ui.newsignup;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.altefen.R;
import com.altefen.activity.NewSignUpActivity;
import com.altefen.bean.StaffLightWeight;
import com.altefen.fragment.BaseFragment;
import com.altefen.fragment.AltefenPref;
import com.altefen.services.NyenweziService;
import com.altefen.services.AltefenService;
import com.altefen.tools.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple (@link Fragment) subclass.
 * Use the {@link SignupContactDetails#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SignupContactDetails extends BaseFragment implements Validator.ValidationListener {
    // the fragment initialization parameters
    private static String ARG_PARAM1 = "param1";
    private static String ARG_PARAM2 = "param2";
    /**
     * Gate for checkAndGotoNext: ValidateEmail sets it false before its request and back to true
     * only when the server accepts the address.
     */
    private boolean emailValidated = true;
    /**
     * Same gate for the officer check. It is also set true when no officer number is entered, so
     * then only the email check holds navigation back.
     */
    private boolean brokerValidated = true;
    /**
     * Saripaar reads these annotations when validator.validate() runs, and failures go to
     * onValidationFailed.
     */
    @NotEmpty @Email(allowLocal = true)
    private EditText et_email_address;
    @NotEmpty
    private EditText et_phone_number;
    @Length(message = "Invalid Number." )
    private EditText et_originating_officer;
    private int originatingOfficer;
    ArrayList<StaffLightWeight> staffList;
    private ProgressBar pb_broker_validation;
    private ProgressBar pb_email_validation;
    private Validator validator;
    private String mParam1;
    private String mParam2;
    /**
     * Created in onCreateView, then shown and dismissed by AutoSignIn.
     */
    ProgressDialog progress;
    private AltefenPref altefenPref;
    Button bt_continue;

    public SignupContactDetails() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SignupContactDetails.
     */
    public static SignupContactDetails newInstance(String param1, String param2) {
        // The arguments go in a Bundle so onCreate can read them back, including when the system
        // re-creates the fragment through the empty constructor.
        SignupContactDetails fragment = new SignupContactDetails();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // The validator inspects the annotated EditText fields of this fragment and reports to
        // onValidationSucceeded or onValidationFailed.
        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View myView = inflater.inflate(R.layout.fragment_signup_contact_details, container, false);

        altefenPref = new AltefenPref(getActivity());

        // The dialog and rest client must exist before autoSignIn.execute() below. execute runs
        // onPreExecute at once on this thread, which shows the dialog, and the background login
        // uses restClient.
        progress = new ProgressDialog(getActivity());
        initRestClient();
        // The views are bound before the sign-in task starts and before any validation task can
        // touch the progress bars or set errors.
        pb_email_validation = myView.findViewById(R.id.pb_email_validation);
        pb_broker_validation = myView.findViewById(R.id.pb_broker_validation);
        et_email_address = myView.findViewById(R.id.et_email_address);
        et_phone_number = myView.findViewById(R.id.et_phone_number);
        et_originating_officer = myView.findViewById(R.id.et_originating_officer);
        AutoSignIn  autoSignIn = new AutoSignIn();
        autoSignIn.execute();
        // When the client setting turns the officer field off, its label and field are hidden, so
        // the user cannot type an officer number.
        if(!altefenPref.getClientSetting().isShowOriginatingOfficerOnSignUp()){
            ((TextView)myView.findViewById(R.id.tv_spinner)).setVisibility(View.GONE);
            et_originating_officer.setVisibility(View.GONE);
        }
        bt_continue = myView.findViewById(R.id.bt_continue);
        // Tapping continue only starts validation; the listener callbacks decide navigation.
        bt_continue.setOnClickListener(v -> {
            validator.validate();
        });


        return myView;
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
        // Assumes the host is NewSignUpActivity; the cast throws otherwise.
        NewAccountPageViewModel newAccountPageViewModel = ((NewSignUpActivity)getActivity()).newAccountPageViewModel;
        newAccountPageViewModel.setEmailAddress(et_email_address.getText().toString());
        newAccountPageViewModel.setPhoneNumber(et_phone_number.getText().toString());
        if(Utils.hasValue(et_originating_officer)){
            // The officer text goes through Utils.removeLeftPadding with '0' and is then parsed
            // into the int stored as the originating user id.
            newAccountPageViewModel.setOriginatingUserId(Integer.parseInt(Utils.removeLeftPadding(et_originating_officer.getText().toString(),'0')));
        }else{
            brokerValidated = true;
            newAccountPageViewModel.setOriginatingUserId(0);
        }
        // execute() calls onPreExecute synchronously, so emailValidated is already false when
        // checkAndGotoNext runs below.
        new ValidateEmail(et_email_address.getText().toString()).execute();
        if(Utils.hasValue(et_originating_officer)) new ValidateOfficer(newAccountPageViewModel.getOriginatingUserId()).execute();
        // Because of that, this call never advances by itself. The last server check to succeed
        // calls it again and moves on. Example: with no officer entered, brokerValidated is true
        // and emailValidated false here, and the page changes when ValidateEmail's response comes
        // back true.
        checkAndGotoNext();

    }

    /**
     * Each error is shown on its EditText through setError, or as a toast for any other kind of
     * view.
     */
    @Override
    public void onValidationFailed(List<ValidationError> errors) {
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
     * Called right after the checks start and again from each validation task's success path; it
     * advances only when both flags are true.
     */
    private void checkAndGotoNext() {
        if(emailValidated && brokerValidated){
            ((NewSignUpActivity)getActivity()).nextPage();
        }
    }

    /**
     * Asks the server whether the officer id exists, and clears brokerValidated while the request
     * runs.
     */
    private class ValidateOfficer extends AsyncTask<String, Void, Boolean> {

        int officerId;
        boolean response;
        String errorMessage;

        public ValidateOfficer(int officerId) {
            this.officerId = officerId;
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            // Any exception becomes a false result, and its message is kept for the alert.
            try {

                NyenweziService nyenweziService = new NyenweziService(altefenPref,restClient);
                response = nyenweziService.ValidateOriginatingOfficer(officerId);

            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
                return false;
            }

            return true;
        }

        @Override
        protected void onPreExecute() {
            pb_broker_validation.setVisibility(View.VISIBLE);
            brokerValidated = false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            // The result can arrive after the fragment is detached; isAdded skips all view and
            // resource access in that case.
            if (isAdded()) {
                pb_broker_validation.setVisibility(View.GONE);
                // success means the call completed; response holds the server's answer.
                if (success) {
                    if (response) {
                        brokerValidated =true;
                        checkAndGotoNext();
                    } else {
                        // brokerValidated stays false, so the page does not advance until a later
                        // attempt succeeds.
                        et_originating_officer.setError("Broker does not exist");
                    }
                } else {
                    showAlert(getContext(), getString(R.string.label_error),"Unable to validate broker number\n" + errorMessage);
                }

            }
        }
    }


    /**
     * Asks the server whether the email address can be used; a false response marks the field as
     * taken and leaves emailValidated false.
     */
    private class ValidateEmail extends AsyncTask<String, Void, Boolean> {

        String email;
        boolean response;
        String errorMessage;

        public ValidateEmail(String email) {
            this.email = email;
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            try {

                NyenweziService nyenweziService = new NyenweziService(altefenPref,restClient);
                response = nyenweziService.ValidateEmail(email);

            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
                return false;
            }

            return true;
        }

        @Override
        protected void onPreExecute() {
            emailValidated = false;
            pb_email_validation.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            if (isAdded()) {
                pb_email_validation.setVisibility(View.GONE);
                if (success) {
                    if (response) {
                        emailValidated =true;
                        checkAndGotoNext();
                    } else {
                        et_email_address.setError(getString(R.string.label_email_taken));
                    }
                } else {
                    showAlert(getContext(), getString(R.string.label_error),"Unable to validate email address\n" + errorMessage);
                }

            }
        }
    }

    /**
     * Signs in with the client's sign-up account.
     */
    private class AutoSignIn extends AsyncTask<String, Void, Boolean> {

        /**
         * Set in doInBackground on failure and shown in the alert.
         */
        private String errorMessage;


        public AutoSignIn() {
        }



        @Override
        protected Boolean doInBackground(String... args) {
            AltefenService altefenService;
            try {

                    altefenService = new AltefenService(altefenPref, restClient);
                    // Signs in with the sign-up user id and password from the client settings and
                    // the stored branch.
                    altefenService.Login(altefenPref.getClientSetting().getsignUpUserID(), altefenPref.getClientSetting().getsignUpUserPwd(), altefenPref.getBranch(), 6, true);

                return true;
            } catch (Exception e) {
                errorMessage = e.getMessage();
                e.printStackTrace();

                return false;
            }
        }


        @Override
        protected void onPreExecute() {
            progress.setMessage(getString(R.string.lbl_loading));
            // The dialog is not cancelable, so the screen stays blocked until the login returns.
            progress.setCancelable(false);

            progress.show();


        }
        @Override
        protected void onPostExecute(final Boolean result) {

            // The dialog is dismissed even when the fragment is no longer attached, but the alert
            // is shown only while it is.
            if (progress.isShowing()) progress.dismiss();

            if (!result && isAdded()) {
                showAlert(getActivity(), getString(R.string.label_error), errorMessage);
            }

        }
    }
}
