/*
 * Lets an agent credit a customer's account. The user types an account number, amount and
 * narration. Typing 10 or more characters starts ValidateAccountNumber, which looks up the
 * customer name and basic info and sets isAccountNumberValid if the field still matches. Continue
 * requires that flag and a positive amount, asks for confirmation, then runs CreditCustomer.
 * CreditCustomer posts a generic transaction built from the form and the account id found in
 * selectedCustomer's accounts. On success a message is shown, optionally offering a receipt, and
 * refreshForm swaps in a fresh instance of this fragment to clear the form.
 */
package com.altefen.fragment;

import android.app.ProgressDialog;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import com.altefen.R;
import com.altefen.bean.BasicCustomerInfo;
import com.altefen.bean.ClientSetting;
import com.altefen.bean.CustomerAccountInfo;
import com.altefen.bean.MyAccountBean;
import com.altefen.bean.AltefenApiResponse;
import com.altefen.controls.CurrencyEditText;
import com.altefen.services.AltefenService;
import com.altefen.tools.Utils;

import org.json.JSONObject;

public class AgentDepositFragment extends BaseFragment {

    /**
     * Set true only by a successful validation whose number still matches the field; reset to
     * false by every edit.
     */
    private boolean isAccountNumberValid = false;
    private CurrencyEditText et_amount;
    private EditText et_bank_account_number, et_narration, et_token;
    private TextView tv_name_label, tv_amount_label;
    private Button bt_continue;
    private AltefenPref altefenPref;
    private ProgressBar acctNameSearchProgress;
    private ProgressDialog progressDialog;
    /**
     * An empty object until validation replaces it; CreditCustomer searches its accounts for the
     * entered number.
     */
    private BasicCustomerInfo selectedCustomer;
    /**
     * Read once in onCreateView; onPostExecute later uses it to decide whether receipt printing is
     * offered.
     */
    private ClientSetting settings;

    public AgentDepositFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.agent_deposit_fragment, container, false);

        initRestClient();
        selectedCustomer = new BasicCustomerInfo();
        altefenPref = new AltefenPref(getActivity());
        settings = altefenPref.getClientSetting();

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);

        acctNameSearchProgress = view.findViewById(R.id.acctNameSearchProgress);
        et_amount = view.findViewById(R.id.et_amount);
        et_narration = view.findViewById(R.id.et_narration);
        et_bank_account_number = view.findViewById(R.id.et_bank_account_number);
        et_token = view.findViewById(R.id.et_token);
        tv_name_label = view.findViewById(R.id.tv_name_label);
        tv_amount_label = view.findViewById(R.id.tv_amount_label);
        bt_continue = view.findViewById(R.id.bt_continue);

        bt_continue.setOnClickListener((View v) -> {
            // Without internet, an invalid number, or an amount of zero or less, the click does
            // nothing and shows no message.
            if (Utils.haveInternet(getActivity())) {
                if (isAccountNumberValid == false)
                    return;
                if (et_amount.getCleanDoubleValue() <= 0)
                    return;
                new AlertDialog.Builder(getActivity())
                        .setTitle("Confirm Transaction")
                        .setMessage("Are you sure you want to continue?")
                        .setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
                            new CreditCustomer().execute();
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });

        et_bank_account_number.addTextChangedListener(new MyTextWatcher());

        changeTitle(R.string.label_transaction);

        return view;
    }

    /**
     * Replacing the frame with a new instance resets every field. No back stack entry is added, so
     * Back does not return to the filled form.
     */
    public void refreshForm() {
        AgentDepositFragment agentDepositFragment = new AgentDepositFragment();
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame, agentDepositFragment);
        ft.commit();
    }

    /**
     * The field initializers read the form when the task is constructed inside the confirm
     * callback, so edits made after confirming do not change what is posted.
     */
    private class CreditCustomer extends AsyncTask<String, Void, Boolean> {
        String errorMessage;
        Double amount = et_amount.getCleanDoubleValue();
        String comments = et_narration.getText().toString();
        String accountNumber = et_bank_account_number.getText().toString();
        int transactionID = 0;

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                JSONObject jsonObj = new JSONObject();
                int accountId = 0;

                // The posted body has the shape {"Transaction":{"amount":…, "PaymentType":1,
                // "TransactionType":2, "GlEntryType":1, "comments":…,
                // "TargetAccount":{"AccountId":…}}}.
                jsonObj.put("amount", amount);
                jsonObj.put("PaymentType", 1);
                jsonObj.put("TransactionType", 2);
                jsonObj.put("GlEntryType", 1);
                // The narration is prefixed, so "rent" is sent as "Mobile:rent".
                jsonObj.put("comments", "Mobile:" + comments);

                // Find the id of the entered account among the customer's accounts
                CustomerAccountInfo[] accounts = selectedCustomer.getAccounts();
                // If no account matches, accountId stays 0 and 0 is sent. A null accounts array
                // throws NullPointerException, and the catch turns that into a failure.
                for (CustomerAccountInfo acctInfo : accounts) {
                    String thisAccountNumer = acctInfo.getAccountNumber();
                    if (thisAccountNumer.equals(accountNumber)) {
                        accountId = acctInfo.getAccountId();
                        break;
                    }
                }

                JSONObject accountObj = new JSONObject();
                accountObj.put("AccountId", accountId);
                jsonObj.put("TargetAccount", accountObj);
                accountObj = new JSONObject();
                accountObj.put("Transaction", jsonObj);

                String jsonStr = accountObj.toString();

                AltefenApiResponse response = new AltefenService(altefenPref, restClient).PostGenericTransaction(jsonStr);
                // A false status is rethrown so its error details become errorMessage through the
                // catch.
                if (response.isStatus() == false) {
                    throw new Exception(response.getErrorDetails());
                }
                // The payload must be an integer transaction id. Otherwise NumberFormatException
                // makes the task report failure with that message.
                transactionID = Integer.parseInt(response.getPayload());
            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getString(R.string.processing_string));
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (isAdded()) {
                if (progressDialog.isShowing()) {
                    // The dialog is hidden rather than dismissed because the same instance is
                    // shown again by later tasks.
                    progressDialog.hide();
                }
                boolean allowReceiptPrinting = settings.getEnableReceiptPrinting();

                if (result) {
                    String successMessage = getString(R.string.label_deposit_posted);
                    if (allowReceiptPrinting) {
                        successMessage = successMessage + "\r\n\r\n" + getString(R.string.label_print_receipt_question);
                        new AlertDialog.Builder(getActivity())
                                .setMessage(successMessage)
                                .setPositiveButton(R.string.label_ok_print, (dialog, which) -> {
                                    dialog.cancel();
                                    // The form is replaced before printing starts;
                                    // PrintTransaction receives transactionID directly, so it does
                                    // not depend on this fragment's fields.
                                    refreshForm();
                                    new PrintTransaction(restClient, altefenPref, transactionID).execute();
                                })
                                .setNegativeButton(R.string.label_close, (dialog, which) -> {
                                    dialog.cancel();
                                    refreshForm();
                                }).show();
                    } else {
                        new AlertDialog.Builder(getActivity())
                                .setMessage(successMessage)
                                .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                                    dialog.cancel();
                                    refreshForm();
                                }).show();
                    }
                } else {
                    // Errors for which IsSessionExpired returns true get no alert here.
                    if (!IsSessionExpired(errorMessage)) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.label_error))
                                .setMessage(errorMessage)
                                .setPositiveButton(R.string.label_ok, (dialog, which) -> dialog.cancel())
                                .show();
                    }
                }
            }
        }
    }

    private class MyTextWatcher implements TextWatcher {
        public MyTextWatcher() {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.i("OnTextChanged: ", s.toString());
            tv_name_label.setText("");
            tv_name_label.setVisibility(View.GONE);
            isAccountNumberValid = false;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void afterTextChanged(Editable s) {

            String val = s.toString();
            // Any length of 10 or more starts a lookup, so each extra character starts another
            // one. Older results are dropped by the match check in onPostExecute.
            if (val.length() >= 10) {
                hideSoftKeyboard();

                val = et_bank_account_number.getText().toString();
                if (Utils.haveInternet(getActivity())) {

                    new ValidateAccountNumber(val).execute();
                }
            }
        }
    }

    /**
     * The number to check comes from the constructor; execute() passes no arguments.
     */
    private class ValidateAccountNumber extends AsyncTask<String, Void, Boolean> {
        AltefenService altefenService;
        String accountNumber;
        String accountName = null;
        String errorDetails;

        public ValidateAccountNumber(String _accountNumber) {
            accountNumber = _accountNumber;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // A null bean becomes an "Account not found." error, which is shown in the alert.
                MyAccountBean accountBean = altefenService.ValidateAccount(accountNumber);

                if (accountBean == null) {
                    throw new Exception("Account not found.");
                }

                accountName = accountBean.getCustomerName();

                // selectedCustomer is replaced using the account number returned by the
                // validation, not the typed text.
                selectedCustomer = altefenService.GetCustomerBasicInfo(accountBean.getAccountNumber());
            } catch (Exception ex) {
                ex.printStackTrace();
                errorDetails = ex.getMessage();
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            // The service is created on the UI thread before doInBackground uses it.
            altefenService = new AltefenService(altefenPref, restClient);
            acctNameSearchProgress.setVisibility(View.VISIBLE);

        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs before the isAdded check, so the spinner is hidden even when the fragment is
            // detached. A result for a number no longer in the field is ignored.
            acctNameSearchProgress.setVisibility(View.GONE);
            // A result for a number no longer in the field changes neither the label nor the flag.
            if (isAdded() && accountNumber.equals(et_bank_account_number.getText().toString())) {
                if (result) {
                    tv_name_label.setVisibility(View.VISIBLE);
                    tv_name_label.setText(accountName);
                    tv_name_label.setTextColor(getResources().getColor(R.color.colorDodgerBlue));
                    isAccountNumberValid = true;
                } else {
                    // Unlike CreditCustomer, this path shows the alert without an IsSessionExpired
                    // check.
                    showAlert(getContext(), "Error", errorDetails);
                    isAccountNumberValid = false;
                }
            }

        }
    }
}
