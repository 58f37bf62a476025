/*
 * Lets a customer or an agent apply for a loan. The screen loads loan offerings into a spinner and
 * derives a maturity date from the start date plus a tenor in months. It checks the form and,
 * after a confirmation dialog, posts the application to the server. Three AsyncTasks do the
 * network work off the UI thread and report back in onPostExecute, each returning early once the
 * fragment is no longer added. The fields customerId, SelectedOfferringId and endDate are shared:
 * the customer lookup, the spinner listener and calculateMaturity fill them, and saveLoan reads
 * all three when it builds the request.
 */
package com.altefen.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.altefen.R;
import com.altefen.activity.IbankDashboardActivity;
import com.altefen.adapter.SpinOfferingAdapter;
import com.altefen.bean.BasicCustomerInfo;
import com.altefen.bean.LightWeightAccountInfo;
import com.altefen.bean.LightWeightOffering;
import com.altefen.bean.NameValuePair;
import com.altefen.controls.CurrencyEditText;
import com.altefen.filters.InputFilterMinMax;
import com.altefen.maskedittext.DateEditText;
import com.altefen.services.AltefenService;
import com.altefen.tools.Common;
import com.altefen.tools.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.IterableUtils;

public class CreateLoanFragment extends BaseFragment {
    private Button btn_submit, bt_old_customer, bt_new_customer;
    private ProgressDialog progress;
    private Spinner spinner_loan_type;
    private CurrencyEditText et_amount;
    private DateEditText et_start_date;
    private EditText et_tenor, et_maturity, et_narration;
    /**
     * customerId stays 0 until it is known, and saveLoan treats 0 as not loaded for agents.
     * SelectedOfferringId holds the offering id at the spinner position last selected, and it
     * stays 0 until a selection event fires.
     */
    private int customerId = 0, SelectedOfferringId;
    /**
     * endDate stays null until calculateMaturity succeeds, and it is set in the same step as the
     * maturity text that saveLoan checks.
     */
    private Date endDate = null;
    private AltefenPref altefenPref;
    /**
     * Index-aligned with the spinner adapter, so a spinner position maps to the same index here;
     * LoadOfferings replaces the whole list.
     */
    ArrayList<LightWeightOffering> offerings;
    /**
     * The display format is used for the maturity field, and the server format below is used for
     * the dates sent in the request.
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat(Common.DEFAULT_DATE_DISPLAY_FORMAT);
    private SimpleDateFormat serverDateFormatter = new SimpleDateFormat(Common.SERVER_DATE_FORMAT);

    /**
     * The account number travels in the fragment arguments under "accountNumber", and onCreateView
     * reads it only when the logged-in user is an agent.
     */
    public static CreateLoanFragment newInstance(String accountNumber) {
        CreateLoanFragment fragment = new CreateLoanFragment();
        Bundle args = new Bundle();
        args.putString("accountNumber", accountNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.create_loan_fragment, container, false);

        offerings = new ArrayList<>();
        progress = new ProgressDialog(getContext());
        progress.setCancelable(false);
        // The rest client must exist before either task below starts, because both use restClient
        // in doInBackground.
        initRestClient();
        altefenPref = new AltefenPref(getActivity());
        // For agents, customerId is filled in later by the background lookup. saveLoan refuses an
        // agent's submission while it is 0.
        if(altefenPref.isLoginAgent()){
            String accountNumber = getArguments().getString("accountNumber");
            new LoadCustomerInfo(accountNumber).execute();
        }else{
            BasicCustomerInfo info = altefenPref.getBasicCustomerInfo();
            customerId = info.getCustomerId();
        }
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.label_apply_loan);
        // Offerings are fetched whether or not the customer is known yet, and this task does not
        // depend on the customer lookup.
        new LoadOfferings().execute();
        et_amount = view.findViewById(R.id.et_amount);
        et_start_date = view.findViewById(R.id.et_start_date);
        et_tenor = view.findViewById(R.id.et_tenor);
        et_maturity = view.findViewById(R.id.et_maturity);
        et_narration = view.findViewById(R.id.et_narration);
        btn_submit = view.findViewById(R.id.btn_submit);
        bt_new_customer = view.findViewById(R.id.bt_new_customer);
        bt_old_customer = view.findViewById(R.id.bt_old_customer);
        spinner_loan_type = view.findViewById(R.id.spn_loan_offering);

        spinner_loan_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes offerings, which is the same list LoadOfferings hands to
                // the spinner adapter.
                SelectedOfferringId =  offerings.get(position).getOfferingId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Tenor is in months, limited to 1..36
        et_tenor.setFilters(new InputFilter[]{ new InputFilterMinMax("1", "36")});
        et_tenor.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied tenor field does not recompute, so the previous maturity and endDate
                // remain.
                if (s.length() != 0) {
                    calculateMaturity();
                }
            }
        });
        et_start_date.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The start date is checked and maturity recomputed only when focus leaves the
                // field, not on every keystroke.
                if(!hasFocus){
                    calculateMaturity();
                }
            }
        });

        btn_submit.setOnClickListener(v -> {
            saveLoan();
        });
        return view;
    }


    /**
     * Adds the tenor in months to the selected start date with Calendar, which clamps to the
     * month's end: a start of 31 Jan with tenor 1 gives the last day of February. An invalid start
     * date only sets an error and leaves endDate and the maturity text unchanged, and an empty
     * tenor does nothing.
     */
    private void calculateMaturity(){
        if(!et_start_date.isDateValid()){
            et_start_date.setError("Invalid Date");
        }else if(Utils.hasValue(et_tenor)){
            int tenor = Integer.parseInt(Utils.getText(et_tenor));
            Calendar c = Calendar.getInstance();
            c.setTime(et_start_date.getSelectedDate());
            c.add(Calendar.MONTH, tenor);
            // endDate and the maturity text are set together, so the request sends the same date
            // the screen shows.
            endDate = c.getTime();
            et_maturity.setText(dateFormatter.format(endDate));
        }
    }

    /**
     * Checks amount, start date, tenor, maturity and then the agent's customer, in that order. It
     * stops at the first failure and marks that field. Only when all checks pass does it ask for
     * confirmation and start CreateAccount.
     */
    private void saveLoan() {
        String strTenor = et_tenor.getText().toString();
        Double amount = et_amount.getCleanDoubleValue();
        String strNarration = et_narration.getText().toString();
        // A maturity already shown is brought in step with the start date, which may still have
        // focus since its last edit.
        if (Utils.hasValue(et_maturity))
            calculateMaturity();

        // Errors from an earlier attempt are cleared so that only the field failing now is marked.
        et_amount.setError(null);
        et_start_date.setError(null);
        et_tenor.setError(null);

        if(amount <= 0) {
            et_amount.requestFocus();
            et_amount.setError("Amount is invalid");
        } else if(!et_start_date.isDateValid()){
            et_start_date.requestFocus();
            et_start_date.setError("Start date is required");
        } else if(Utils.isNullOrEmpty(strTenor)) {
            et_tenor.requestFocus();
            et_tenor.setError("Tenor is required");
        } else if(!Utils.hasValue(et_maturity)) {
            et_maturity.setError("Maturity date is required");
        } else if(altefenPref.isLoginAgent() && customerId == 0) {
            showAlert(getActivity(), getString(R.string.label_error), "The customer's details are not loaded.");
        }  else {

            new AlertDialog.Builder(getActivity())
                    .setTitle("Confirm!")
                    .setMessage("Are you sure you want to submit this loan application?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", (dialog, which) -> {
                        // Both dates are formatted with the server format when Yes is pressed, and
                        // the tenor is sent as the raw field text.
                        new CreateAccount(customerId, amount, serverDateFormatter.format(et_start_date.getSelectedDate()),
                                 serverDateFormatter.format(endDate),
                                 strTenor, SelectedOfferringId, strNarration).execute();
                    })
                    .setNegativeButton("No", (dialog, which) -> {
                    }).show();
        }
    }

    /**
     * Replaces the content of R.id.frame with the agent dashboard and pushes the transaction on
     * the back stack, so Back returns to this form.
     */
    private void returnToMainFragment(){
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame, new AgentDashboardFragment())
                .addToBackStack(null).commit();
    }

    private void showLoader(String message) {
        progress.setMessage(message);
        progress.show();
    }

    private void hideLoader() {
        // Checking isShowing lets every onPostExecute call this even when no loader is on screen.
        if (progress.isShowing()) {
            progress.dismiss();
        }
    }

    /**
     * Fetches the full offering list with the prefixed session id and parses the payload with
     * Gson. On the UI thread it then narrows the list and binds it to the spinner.
     */
    private class LoadOfferings extends AsyncTask<String, Void, Boolean> {
        String error = "";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // The session ID is sent with a "Altefen:" prefix.
                String sessionId = "Altefen:" + altefenPref.getSessionID();
                String url = altefenPref.getClientSetting().getApiURL() + Common.urlLightWeightOfferingList;
                String payload = Utils.getAltefenApiPayload(restClient.getCommon(url, sessionId));
                Gson gson = new Gson();
                // The TypeToken supplies the generic List<LightWeightOffering> type that Gson
                // needs at runtime.
                offerings = gson.fromJson(payload, new TypeToken<List<LightWeightOffering>>() {}.getType());
            } catch (Exception e) {
                e.printStackTrace();
                error = e.getMessage();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            hideLoader();
            // A detached fragment has no activity for getString or dialogs, so the result is
            // dropped.
            if (!isAdded()) return;
            if (result) {
                // Keep only the configured default loan offerings, if any are configured
                List<LightWeightOffering> offeringsRemove = new ArrayList<>();
                List<Integer> allowedRequredTypes = altefenPref.getClientSetting().getDefaultLoanOfferings();
                // For example, allowed ids [3, 7] and fetched ids [3, 5, 7] leave 3 and 7, while
                // an empty allowed list keeps every fetched offering.
                if(!allowedRequredTypes.isEmpty()){
                    for (LightWeightOffering offering:offerings) {
                        if(!IterableUtils.contains(allowedRequredTypes, offering.getOfferingId())){
                            offeringsRemove.add(offering);
                        }
                    }
                    // Removal happens after the loop because removing from an ArrayList inside a
                    // for-each over it throws ConcurrentModificationException.
                    offerings.removeAll(offeringsRemove);
                }

                SpinOfferingAdapter adapter = new SpinOfferingAdapter(getActivity(), offerings);
                spinner_loan_type.setAdapter(adapter);

            } else {
                showAlert(getActivity(), getString(R.string.label_error), error);
            }
        }
    }



    /**
     * Looks up the customer behind the agent's account number and stores its id in customerId.
     * Until this succeeds, saveLoan blocks the agent's submission.
     */
    public class LoadCustomerInfo extends AsyncTask<String, Void, Boolean> {
        BasicCustomerInfo response;
        String accountNumber;
        String error = "";

        public LoadCustomerInfo(String accountNumber){
            this.accountNumber = accountNumber;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                response = new AltefenService(altefenPref, restClient).GetCustomerBasicInfo(accountNumber);
            } catch (Exception e) {
                e.printStackTrace();
                error = e.getMessage();
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            showLoader(getString(R.string.label_processing));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            hideLoader();
            if (!isAdded()) return;
            if (result)
                customerId  = response.getCustomerId();
             else {
                // An alert is shown only for errors that IsSessionExpired does not report as an
                // expired session.
                if(!IsSessionExpired(error))
                    showAlert(getActivity(), getString(R.string.label_error), error);
            }
        }
    }

    /**
     * Builds a LightWeightAccountInfo for a new loan account, with id 0 and an empty account
     * number, and sends it through AltefenService.CreateAccount. The name of the returned pair
     * appears in the success message.
     */
    public class CreateAccount extends AsyncTask<String, Void, Boolean> {
        String error = "";
        NameValuePair depositAccount = null;
        double amount;
        String start_date, tenor, comments, end_date;
        int offering;

        public CreateAccount(int id, double _amount, String _start_date, String _end_date, String _tenor, int _offering, String _comments){
            // The id is written to the fragment's customerId field rather than to a field of this
            // task, and doInBackground reads that field.
            customerId  = id;
            amount = _amount;
            start_date = _start_date;
            tenor = _tenor;
            offering = _offering;
            comments = _comments;
            end_date = _end_date;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                LightWeightAccountInfo data = new LightWeightAccountInfo();
                data.setAccountId(0);
                data.setAccountNumber("");
                data.setCustomerId(customerId);
                data.setOfferingId(offering);
                // The originating officer is the person id of whoever is logged in.
                data.setOriginatingOfficerId(altefenPref.getPersonID());
                data.setComments(comments);
                data.setLoanAppliedAmount(amount);
                data.setLoanTenorStartDate(start_date);
                data.setLoanTenorEndDate(end_date);
                depositAccount = new AltefenService(altefenPref, restClient).CreateAccount(data);
            } catch (Exception e) {
                e.printStackTrace();
                error = e.getMessage();
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            showLoader(getString(R.string.label_processing));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            hideLoader();
            if (!isAdded()) return;
            if (result) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.label_success))
                        .setMessage(String.format(getString(R.string.label_loan_submitted), depositAccount.getName()))
                        .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                            dialog.cancel();
                            // Login mode 2 goes back to the internet banking dashboard
                            if(altefenPref.getLoginMode() == 2){
                                Intent dashboard = new Intent(getContext(), IbankDashboardActivity.class);
                                startActivity(dashboard);
                                // Finishing this activity keeps Back on the dashboard from
                                // returning to the submitted form.
                                getActivity().finish();
                            }else{
                                returnToMainFragment();
                            }
                        }).show();

            } else {
                if(!IsSessionExpired(error))
                    showAlert(getActivity(), getString(R.string.label_error), error);
            }
        }
    }
}
