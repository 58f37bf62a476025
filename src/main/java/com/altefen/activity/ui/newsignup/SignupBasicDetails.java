/*
 * Collects the applicant's personal details for the sign-up flow and writes them into the
 * NewAccountPageViewModel shared through NewSignUpActivity. On view creation it reads two client
 * settings, whether a BVN is required and whether it is checked. These decide whether the BVN row
 * shows, and whether the names and birth date are prefilled from the model and locked.
 * bindControls refills fields from the model and sets up the state spinner, both on creation and
 * on each resume. Continue runs the Saripaar annotations first. On success the code checks the
 * date and an age of 18 and copies fields into the model, then either advances the activity or,
 * for a changed email, waits for the ValidateEmail task to confirm the address with
 * NyenweziService.
 */
package com.altefen.activity.ui.newsignup;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.altefen.R;
import com.altefen.activity.NewSignUpActivity;
import com.altefen.adapter.SpinStateAdapter;
import com.altefen.bean.State;
import com.altefen.fragment.BaseFragment;
import com.altefen.fragment.AltefenPref;
import com.altefen.maskedittext.DateEditText;
import com.altefen.services.NyenweziService;
import com.altefen.tools.Common;
import com.altefen.tools.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SignupBasicDetails extends BaseFragment implements Validator.ValidationListener {

    /**
     * Taken from NewSignUpActivity in onCreateView, so this page and the BVN page read and write
     * the same instance; it is null before the view is created.
     */
    private NewAccountPageViewModel newAccountPageViewModel;
    View view;
    private Button bt_continue;

    private LinearLayout ll_other_basic_details;
    private Validator validator;

    /**
     * Saripaar checks only these annotated fields when validate() runs; BVN, address, occupation
     * and city are not checked by it.
     */
    @NotEmpty
    EditText et_first_name,et_phone_number;
    @NotEmpty
    EditText et_last_name;
    @NotEmpty
    DateEditText et_dob;
    @NotEmpty @Email(allowLocal = true)
    EditText et_email_address;
    EditText et_address,et_ocupation,et_bvn,et_city;
    RadioGroup rg_gender;
    ProgressBar pb_email_validation;
    Spinner sp_state;
    private RelativeLayout rl_bvn;
    /**
     * ID of the State last reported by the spinner listener; it stays 0 until a selection is
     * reported and goes to the model on Continue.
     */
    private int stateId;
    private AltefenPref altefenPref;
    /**
     * Produces the stored birth-date string that bindControls later recognises by its '-' when
     * converting it back for the date field.
     */
    private SimpleDateFormat serverDateFormatter = new SimpleDateFormat(Common.SERVER_DATE_FORMAT);
    /**
     * Both are replaced from the client settings in onCreateView; requireBVN shows the BVN row,
     * and together they decide whether the names and birth date come from the BVN page.
     */
    boolean shouldValidateBVN = true,requireBVN=false;
    public SignupBasicDetails() {
        // Required empty public constructor
    }

    public static SignupBasicDetails newInstance() {
        SignupBasicDetails fragment = new SignupBasicDetails();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before the view is built, because the Continue click set up in onCreateView
        // calls validate() on it; results come back to this fragment as listener.
        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_signup_basic_details, container, false);
        // The cast assumes the host is NewSignUpActivity; reading the model there makes values
        // entered on other sign-up pages visible here.
        newAccountPageViewModel = ((NewSignUpActivity)this.getActivity()).newAccountPageViewModel;

        initRestClient();
        altefenPref = new AltefenPref(getActivity());

        ll_other_basic_details = view.findViewById(R.id.ll_other_basic_details);
        rl_bvn = view.findViewById(R.id.rl_bvn);
        pb_email_validation = (ProgressBar) view.findViewById(R.id.pb_email_validation);


        // Read on each view creation; bindControls and onValidationSucceeded both branch on these
        // two flags.
        shouldValidateBVN = altefenPref.getClientSetting().isValidateBVN();
        requireBVN= altefenPref.getClientSetting().getRequiredBVNToSignUp();
        rl_bvn.setVisibility(View.GONE);

        et_first_name = view.findViewById(R.id.et_first_name);
        et_bvn = view.findViewById(R.id.et_bvn);
        et_last_name = view.findViewById(R.id.et_last_name);
        et_dob = view.findViewById(R.id.et_dob);
        et_email_address = view.findViewById(R.id.et_email_address);
        et_phone_number = view.findViewById(R.id.et_phone_number);
        et_address = view.findViewById(R.id.et_address);
        et_city= view.findViewById(R.id.et_city);
        rl_bvn = view.findViewById(R.id.rl_bvn);
        et_ocupation = view.findViewById(R.id.et_ocupation);
        rg_gender = view.findViewById(R.id.rg_gender);
        sp_state = (Spinner)view.findViewById(R.id.sp_state);


        bt_continue = view.findViewById(R.id.bt_continue);
        // Only starts Saripaar; the real handling continues in onValidationSucceeded or
        // onValidationFailed.
        bt_continue.setOnClickListener(v -> {
            validator.validate();
        });

        if(!requireBVN){
            rl_bvn.setVisibility(View.GONE);

        }else{
            rl_bvn.setVisibility(View.VISIBLE);
        }
        bindControls();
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
    public void onResume(){
        super.onResume();
        // bindControls also runs from onCreateView, so it runs twice on first display, and on
        // every return to the page the filled fields are reset to the model's values and a new
        // adapter is set on the state spinner.
        bindControls();
    }
    private void bindControls(){
        // With a model present, the BVN-related fields are filled only when a BVN is required,
        // while email and phone are filled in every case.
        if(newAccountPageViewModel != null){
            //autofill all fields
            if(requireBVN) {
                et_bvn.setText(newAccountPageViewModel.getBvn());

                // When the BVN is checked, the names and birth date came from the matched BVN
                // record, so they are shown locked; otherwise only the BVN field is enabled for
                // typing.
                if (shouldValidateBVN) {
                    et_first_name.setText(newAccountPageViewModel.getFirstName());
                    et_last_name.setText(newAccountPageViewModel.getLastName());
                    if (!Utils.isNullOrEmpty(newAccountPageViewModel.getDob())) {
                        // A dd/MM/yyyy value (from the BVN page) loses its slashes, and a yyyy-MM-dd
                        // one (stored by this page's Continue) is turned back to ddMMyyyy, so only
                        // the day-first digits reach the DateEditText.
                        String dob = newAccountPageViewModel.getDob();
                        // For example "1990-07-25" becomes "25071990", while "25/07/1990" skips
                        // this step and the replace below also gives "25071990".
                        if (dob.contains("-")) dob = dob.substring(8) + dob.substring(5, 7) + dob.substring(0, 4);
                        et_dob.setText(dob.replace("/", ""));
                    }
                    et_first_name.setEnabled(false);
                    et_last_name.setEnabled(false);
                    et_dob.setEnabled(false);
                } else {
                    et_bvn.setEnabled(true);
                }

            }
            et_email_address.setText(newAccountPageViewModel.getEmailAddress());
            et_phone_number.setText(newAccountPageViewModel.getPhoneNumber());
        }

        // A new adapter and listener are made on every call; the listener keeps stateId in step
        // with the chosen State.
        SpinStateAdapter adapter = new SpinStateAdapter(getActivity(),R.layout.generic_drawable_right_spinner_row);
        adapter.setDropDownViewResource(R.layout.generic_spinner_dropdown_row);
        sp_state.setAdapter(adapter);

        sp_state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent,View v, int position, long id) {
                State state = (State) parent.getItemAtPosition(position);
                stateId = state.getStateID();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    @Override
    public void onValidationSucceeded() {

        // Saripaar only checks that the date field is not empty, so date validity is tested here
        // before the date is used.
        if(!et_dob.isDateValid()) {
            et_dob.setError("Invalid Date");
            return;
        }

        Date date = et_dob.getSelectedDate();
        // Whole years of age: a birthday still to come this year takes one off.
        int currentYear =Calendar.getInstance().get(Calendar.YEAR);
        Calendar  cal = Calendar.getInstance();
        cal.setTime(date);

        int selectedYear = cal.get(Calendar.YEAR);
        // Someone turning 18 later this year gets yearDiff 18 here. Their birthday moved to this
        // year is still ahead of now, so it drops to 17 and the page rejects them.
        int yearDiff = currentYear - selectedYear;
        cal.set(Calendar.YEAR, currentYear);
        if(cal.after(Calendar.getInstance())) yearDiff--;
        if(yearDiff <18 ){
            et_dob.setError("Must be 18yrs and above");
            return;
        }
        // City and birth date are written before the gender check, so a return for a missing
        // gender leaves them already in the model.
        newAccountPageViewModel.setCity(et_city.getText().toString());
        newAccountPageViewModel.setDob(serverDateFormatter.format(date));
        // When the BVN is both required and checked, names and BVN came from the BVN page and
        // their fields are locked, so the model keeps those values.
        if(!requireBVN || !shouldValidateBVN) {
            newAccountPageViewModel.setFirstName(Utils.getText(et_first_name));
            newAccountPageViewModel.setLastName(Utils.getText(et_last_name));
            newAccountPageViewModel.setBvn(Utils.getText(et_bvn));
        }
        int selectedId = rg_gender.getCheckedRadioButtonId();
        // getCheckedRadioButtonId gives -1 when nothing is checked, and looking up -1 returns
        // null, which the next check catches.
        RadioButton radioBtn = (RadioButton) view.findViewById(selectedId);
        if(radioBtn == null){
            showLongToast("Please choose your gender");
            return;
        }

        newAccountPageViewModel.setGender(radioBtn.getText().toString());
        newAccountPageViewModel.setOcupation(Utils.getText(et_ocupation));
        newAccountPageViewModel.setStreet(Utils.getText(et_address));
        newAccountPageViewModel.setStateId(stateId);
        // The number typed here replaces any mobile number the BVN page copied into the model.
        newAccountPageViewModel.setPhoneNumber(Utils.getText(et_phone_number));
        // An e-mail address changed here is checked, and stored, before the page moves on.
        if (Utils.getText(et_email_address).equals(newAccountPageViewModel.getEmailAddress())) {
            ((NewSignUpActivity) getActivity()).nextPage();
        } else {
            // The field is @NotEmpty, so a model email that is still null or empty never matches
            // and a first entry always goes to the service.
            new ValidateEmail(Utils.getText(et_email_address)).execute();
        }
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each failing view gets its collated message, as the field error for text fields or as a
        // toast for anything else.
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
     * Checks the email with the service; only when the service answers true is it stored and the
     * page advanced.
     */
    private class ValidateEmail extends AsyncTask<String,Void,Boolean>{

        /**
         * Set only when the request throws, and shown in the failure alert.
         */
        String errorMessage;
        String email;
        /**
         * The service's answer on whether the email may be used, kept apart from the task result,
         * which only says whether the call completed.
         */
        boolean response;

        public ValidateEmail(String email) {
            this.email = email;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                NyenweziService nyenweziService = new NyenweziService(altefenPref,restClient);
                response = nyenweziService.ValidateEmail(email);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
            }
            // Reached only after an exception, which onPostExecute turns into an alert.
            return false;
        }

        @Override
        protected void onPreExecute() {
            pb_email_validation.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Boolean status) {
            // All UI work is skipped if the fragment was detached while the request ran.
            if (isAdded()) {
                pb_email_validation.setVisibility(View.GONE);
                if (status) {
                    if(response){
                        newAccountPageViewModel.setEmailAddress(email);
                        ((NewSignUpActivity)getActivity()).nextPage();
                    }
                    else{
                        // A completed call answering false marks the field as taken and keeps the
                        // user on this page.
                        et_email_address.setError(getString(R.string.label_email_taken));
                    }

                }
                else{
                    showAlert(getContext(), getString(R.string.label_error),"Unable to validate email address\n"+ errorMessage);
                }
            }
        }
    }
}
