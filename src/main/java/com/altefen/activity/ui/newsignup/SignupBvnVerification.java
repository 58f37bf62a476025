/*
 * Checks the applicant's BVN before the basic-details page. A watcher on the BVN field reacts at
 * 11 characters: with a connection and checking enabled, a ValidateBVN task fetches the record
 * through PaystackService. On success it reveals the confirmation section and Continue. Continue
 * runs the Saripaar annotations, then compares the typed full name and birth date with the fetched
 * record and checks an age of 18. It then copies the record's names, the BVN, the birth date and,
 * when none was entered, the phone into the shared view model before advancing the activity. With
 * checking turned off in the client settings, Continue stores the BVN as typed and advances
 * without any lookup.
 */
package com.altefen.activity.ui.newsignup;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.altefen.R;
import com.altefen.activity.NewSignUpActivity;
import com.altefen.bean.Paystack.BvnValidationResponse;
import com.altefen.bean.Paystack.Data;
import com.altefen.fragment.BaseFragment;
import com.altefen.fragment.AltefenPref;
import com.altefen.maskedittext.DateEditText;
import com.altefen.services.PaystackService;
import com.altefen.tools.Common;
import com.altefen.tools.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SignupBvnVerification extends BaseFragment implements Validator.ValidationListener {

    private NewAccountPageViewModel newAccountPageViewModel;
    private AltefenPref altefenPref;
    /**
     * Saripaar requires text in the BVN, full name and birth date before onValidationSucceeded
     * runs, whether or not checking is on.
     */
    @NotEmpty
    private EditText et_bvn,et_fullname;
    @NotEmpty
    DateEditText et_dob;
    private Button bt_continue;
    private ProgressBar pb_bvn_validation;

    private LinearLayout ll_bvn_confirmation;
    private Validator validator;
    private SimpleDateFormat serverDateFormatter = new SimpleDateFormat(Common.DEFAULT_DATE_DISPLAY_FORMAT);
    /**
     * Written by ValidateBVN on its worker thread and read on Continue; null until a lookup
     * returns. Continue is hidden on each edit and shown only after a successful lookup, so with
     * checking on it holds the record for the BVN currently in the field.
     */
    BvnValidationResponse bvnValidateResponse;
    /**
     * Replaced from the client settings in onCreateView; when false no lookup is made and the
     * typed BVN is accepted as it is.
     */
    boolean shouldValidateBVN =true;

    public SignupBvnVerification() {
        // Required empty public constructor
    }

    public static SignupBvnVerification newInstance() {
        SignupBvnVerification fragment = new SignupBvnVerification();
        return fragment;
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
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_signup_bvn_verification, container, false);
        altefenPref = new AltefenPref(getActivity());
        initRestClient();
        newAccountPageViewModel = ((NewSignUpActivity)this.getActivity()).newAccountPageViewModel;
        pb_bvn_validation = view.findViewById(R.id.pb_bvn_validation);
        et_bvn = view.findViewById(R.id.et_bvn);
        // The watcher is the only place that starts a ValidateBVN task.
        et_bvn.addTextChangedListener(new MyTextWatcher());

        ll_bvn_confirmation = view.findViewById(R.id.ll_bvn_confirmation);
        et_fullname = view.findViewById(R.id.et_fullname);
        et_dob = view.findViewById(R.id.et_dob);

        bt_continue = view.findViewById(R.id.bt_continue);
        bt_continue.setOnClickListener(v -> {
            validator.validate();
        });

        shouldValidateBVN = altefenPref.getClientSetting().isValidateBVN();
        return  view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Whole years of age, as on the basic details page: a birthday still to come this year takes
     * one off. A failure shows an alert and returns false.
     */
    private boolean validateCustomerAge(){
        Date date = et_dob.getSelectedDate();
        int currentYear =Calendar.getInstance().get(Calendar.YEAR);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        int selectedYear = cal.get(Calendar.YEAR);
        int yearDiff = currentYear - selectedYear;
        cal.set(Calendar.YEAR, currentYear);
        // Someone turning 18 later this year gets yearDiff 18. Their birthday set in this year is
        // still after now, so it becomes 17 and the alert shows.
        if(cal.after(Calendar.getInstance())) yearDiff--;
        if(yearDiff <18 ){
            showAlert(getContext(),"Not Allowed!","You must be 18yrs and above");
            return false;
        }
        return true;
    }

    @Override
    public void onValidationSucceeded() {
        // With checking off only the BVN is stored; the name and birth date typed here are not
        // copied to the model.
        if(!shouldValidateBVN){
            newAccountPageViewModel.setBvn(et_bvn.getText().toString());
            ((NewSignUpActivity) getActivity()).nextPage();
            return;
        }

        if(!et_dob.isDateValid()) {
            et_dob.setError("Invalid Date.");
            return;
        }

        // The typed name is upper-cased and the date kept as typed, in the display format that
        // validate() is told to expect, for comparison with the fetched record.
        String fullName = et_fullname.getText().toString().toUpperCase();
        String dob= et_dob.getText().toString();
        if(bvnValidateResponse == null){
            showToast("Invalid card credentials");
            return;
        }

        // The record match is tested before age, so the age alert appears only for a matching name
        // and date.
        if(bvnValidateResponse.validate(fullName, dob, Common.DEFAULT_DATE_DISPLAY_FORMAT)) {
            if (validateCustomerAge()) {
                Data data = bvnValidateResponse.getData();
                newAccountPageViewModel.setBvn(et_bvn.getText().toString());
                // Names come from the fetched record, not from the typed full name; the basic
                // details page then shows them locked.
                newAccountPageViewModel.setFirstName(data.getFirstName());
                newAccountPageViewModel.setLastName(data.getLastName());
                newAccountPageViewModel.setFullname(data.getFullname());
                if (Utils.isNullOrEmpty(newAccountPageViewModel.getPhoneNumber())) {//only update phone number when none was entered
                    newAccountPageViewModel.setPhoneNumber(data.getMobile());
                }
                // Stored as typed, in the display format; the basic details page strips its
                // slashes when it fills its own date field.
                newAccountPageViewModel.setDob(dob);

                ((NewSignUpActivity) this.getActivity()).nextPage();
            }

        }
        else{
            //fail Not Matching;
            showAlert(getContext(),"Try Again","Invalid card credentials");
        }
    }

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


    private class MyTextWatcher implements TextWatcher {

        public void afterTextChanged(Editable s) {
            String bvn = s.toString();
            // Any edit hides Continue until a lookup of the new text succeeds.
            if(shouldValidateBVN) bt_continue.setVisibility(View.GONE);
            if(bvn.length() == 11){
                // An entry that is not 11 characters, or one made without a connection, starts
                // nothing and leaves Continue as it is.
                if(Utils.haveInternet(getActivity())){

                    if(shouldValidateBVN){
                        ValidateBVN validateBVN = new ValidateBVN(bvn);
                        validateBVN.execute();
                    }
                    else{
                        bt_continue.setVisibility(View.VISIBLE);
                    }

                }
            }
        }


        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // only the length is logged, the BVN itself stays out of the log
            Log.i("OnTextChanged: ",String.valueOf(s.length()));
        }
    }


    private class ValidateBVN extends AsyncTask<String,Void,Boolean>{

        String _errorDetails;

        String bvn;

        public ValidateBVN(String bvn) {
            this.bvn = bvn;
        }



        @Override
        protected void onPreExecute() {
            pb_bvn_validation.setVisibility(View.VISIBLE);
            ll_bvn_confirmation.setVisibility(View.GONE);
            bt_continue.setVisibility(View.GONE);
            // The field is locked while the task runs so its text cannot change under the lookup;
            // onPostExecute unlocks it.
            et_bvn.setEnabled(false);
            et_bvn.setFocusable(false);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                PaystackService paystackService = new PaystackService(altefenPref,restClient);
                bvnValidateResponse = paystackService.validateBvn(bvn);

                if (bvnValidateResponse.getStatus()) {

                    return true;

                } else {
                    // A false status is turned into an exception so the service message lands in
                    // _errorDetails and reaches the alert.
                    throw new Exception(bvnValidateResponse.getMessage());
                }

            }
            catch (Exception e) {
                e.printStackTrace();
                _errorDetails = e.getMessage();
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean status) {
            // UI is touched only while the fragment is still attached.
            if (isAdded()) {
                pb_bvn_validation.setVisibility(View.GONE);

                et_bvn.setEnabled(true);
                et_bvn.setFocusable(true);
                // setFocusable(false) also cleared touch-mode focusability, so that is restored
                // here as well.
                et_bvn.setFocusableInTouchMode(true);

                if (status) {
                    // With checking on, this success path is the only place that shows Continue.
                    bt_continue.setVisibility(View.VISIBLE);
                    ll_bvn_confirmation.setVisibility(View.VISIBLE);
                } else {
                    ll_bvn_confirmation.setVisibility(View.GONE);
                    showAlert(getContext(),"Try Again",_errorDetails);
                    bt_continue.setVisibility(View.GONE);
                }
            }
        }
    }
}
