/*
 * Runs a transfer from the customer's account to an account at another bank, picked from a fixed
 * list in a spinner. Typing ten or more characters in the account number starts GetAccountName,
 * and Continue is enabled only after that lookup succeeds. Continue fills a read-only summary and,
 * unless altefenPref.getUseNipPIN() is set, texts a fresh token to the customer. Submit checks
 * that token, asks for confirmation and runs ProcessTransaction, which gets a fee, debits the
 * customer, credits a second account and then calls transferFund, reversing the first two postings
 * if a step fails. The listeners and tasks share state through fields such as codeBank,
 * accountNumber_, comments and selectedBankName, so each task reads whatever the UI last wrote
 * there.
 */
package com.altefen.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.altefen.Interface.OnTaskCompleted;
import com.altefen.R;
import com.altefen.activity.IbankDashboardActivity;
import com.altefen.activity.ReceiptViewerActivity;
import com.altefen.adapter.SpinBankAdapter;
import com.altefen.bean.BankBean;
import com.altefen.bean.Enum.TransactionReceiptType;
import com.altefen.bean.MagtiponFTResponse;
import com.altefen.bean.MagtiponFeeResponse;
import com.altefen.bean.MagtiponNEResponse;
import com.altefen.bean.MagtiponTSQStatus;
import com.altefen.bean.AltefenApiResponse;
import com.altefen.bean.TransactionReceiptBean;
import com.altefen.controls.CurrencyEditText;
import com.altefen.services.MagtiponService;
import com.altefen.services.AltefenService;
import com.altefen.tools.Common;
import com.altefen.tools.Utils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements OnTaskCompleted so that SMSNotification can report back through onSMSTaskCompleted;
 * the PIN callback is left empty.
 */
public class TransferOtherBanksFragment extends BaseFragment implements OnTaskCompleted {

    private Button bt_submit, bt_cancel;
    private Spinner spinner_bank;
    private CurrencyEditText et_amount_ob;
    private EditText et_write_narration;
    private LinearLayout rl_token;
    private RelativeLayout rl_other_banks_summary, rl_other_banks_form;
    private TextView tv_account_name_label;
    /**
     * selectedBankName and codeBank are written by the spinner listener, and codeBank is written
     * again in ConfirmTransaction. accountNumber_ is set just before each GetAccountName starts
     * and is read in its doInBackground. comments is captured when Continue is pressed and used by
     * the debit, the credit and the receipt.
     */
    private String selectedBankName, comments, accountNumber_, codeBank;
    private ImageButton bt_refresh_token;
    private Button bt_continue;
    private TextView tv_token_send_status;
    private EditText et_bank_account_number;
    private EditText et_sum_from_account_name, et_sum_amount, et_sum_from_account_number, et_sum_to_account_name, et_sum_to_account_number;
    private EditText et_sum_from_account_balance, et_sum_to_bank_name, et_sum_write_narration;

    private AltefenPref altefenPref;
    /**
     * These come from the fragment arguments "AccountNumber" and "AccountName". They stay null
     * when no arguments are passed.
     */
    private String fromAccountName, fromAccountNumber;
    /**
     * Read with getDouble, so it is 0.0 when the "AccountBalance" key is missing. It stays null
     * only when there are no arguments at all.
     */
    private Double fromAccountBalance;
    /**
     * The same list instance is given to the spinner adapter, so a spinner position indexes
     * straight into it.
     */
    private ArrayList<BankBean> lstData;
    ProgressBar acctNameSearchProgress;

    private EditText et_token;
    /**
     * Set to true only by the refresh button and never reset, so every later successful send shows
     * "Token resent."
     */
    boolean isSMSResend = false;

    public TransferOtherBanksFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.transfer_other_banks_fragment, container, false);
        // Created before any listener or task below reads the token, the NIP PIN flag or the
        // customer details from it.
        altefenPref = new AltefenPref(getActivity());
        // Runs before any task that is handed restClient is created.
        initRestClient();
        progressDialog = new ProgressDialog(getContext());
        // The dialog can't be dismissed by the user, so it stays up while ProcessTransaction runs;
        // it is shared through showLoader and hideLoader.
        progressDialog.setCancelable(false);
        acctNameSearchProgress    = rootView.findViewById(R.id.acctNameSearchProgress);

        this.tv_token_send_status = rootView.findViewById(R.id.tv_token_send_status);
        this.rl_token = rootView.findViewById(R.id.rl_token);

        this.bt_refresh_token = rootView.findViewById(R.id.bt_refresh_token);
        this.et_token = rootView.findViewById(R.id.et_token);

        et_sum_from_account_balance = rootView.findViewById(R.id.et_sum_from_account_balance);
        et_sum_to_bank_name = rootView.findViewById(R.id.et_sum_to_bank_name);
        et_sum_from_account_name = rootView.findViewById(R.id.et_sum_from_account_name);
        et_sum_from_account_number = rootView.findViewById(R.id.et_sum_from_account_number);
        et_sum_to_account_name = rootView.findViewById(R.id.et_sum_to_account_name);
        et_sum_to_account_number = rootView.findViewById(R.id.et_sum_to_account_number);
        et_sum_write_narration = rootView.findViewById(R.id.et_sum_write_narration);
        et_sum_amount = rootView.findViewById(R.id.et_sum_amount);


        rl_other_banks_summary = rootView.findViewById(R.id.rl_other_bank_summary);
        rl_other_banks_form = rootView.findViewById(R.id.rl_other_bank_form);
        bt_submit = rootView.findViewById(R.id.bt_submit);
        bt_cancel = rootView.findViewById(R.id.bt_cancel);
        bt_continue = rootView.findViewById(R.id.bt_continue);

        et_amount_ob = rootView.findViewById(R.id.et_amount_ob);
        et_write_narration = rootView.findViewById(R.id.et_write_narration);
        tv_account_name_label = rootView.findViewById(R.id.tv_account_name_label);
        et_bank_account_number = rootView.findViewById(R.id.et_bank_account_number);

        spinner_bank = rootView.findViewById(R.id.spinner_bank);

        // Fills lstData before the adapter is built. The spinner order is the order of
        // getBankData.
        lstData = getBankData();
        SpinBankAdapter spinBankAdapter = new SpinBankAdapter(getActivity(), lstData);
        spinner_bank.setAdapter(spinBankAdapter);
        // Android also calls this for the first selection once the spinner is laid out. At that
        // point the account number is still empty, so the lookup below does nothing.
        spinner_bank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedBankName = lstData.get(position).getName();
                codeBank = lstData.get(position).getSortCode();
                // A name found at another bank is not this one's: look the account number up again
                tv_account_name_label.setVisibility(View.GONE);
                bt_continue.setEnabled(false);
                // Calling afterTextChanged directly skips onTextChanged, which is why the two
                // lines above hide the name and disable Continue here instead.
                new MyTextWatcher().afterTextChanged(et_bank_account_number.getText());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (getArguments() != null) {
            fromAccountNumber = getArguments().getString("AccountNumber");
            fromAccountName = getArguments().getString("AccountName");
            fromAccountBalance = getArguments().getDouble("AccountBalance");}

        // Does nothing unless the cleaned amount is above zero. The summary copies the values as
        // they are at this moment, including the name found by GetAccountName.
        bt_continue.setOnClickListener(v -> {
            if (et_amount_ob.getCleanDoubleValue() > 0) {
                // In NIP PIN mode no token is sent, and Submit skips the token check to match.
                if (!altefenPref.getUseNipPIN()) {
                    GenerateAndSendToken();
                }

                rl_other_banks_form.setVisibility(View.GONE);
                rl_other_banks_summary.setVisibility(View.VISIBLE);

                et_sum_from_account_name.setText(fromAccountName);
                et_sum_from_account_number.setText(fromAccountNumber);
                et_sum_from_account_balance.setText(Utils.formatCurrency(fromAccountBalance, Common.CURRENCY_NGR_LONG));

                et_sum_to_bank_name.setText(selectedBankName);
                et_sum_to_account_number.setText(et_bank_account_number.getText().toString());
                et_sum_amount.setText(et_amount_ob.getText().toString());
                et_sum_to_account_name.setText(tv_account_name_label.getText().toString());
                // Kept in a field because ProcessTransaction and generateReceipt both read the
                // narration after the form is hidden.
                comments = et_write_narration.getText().toString();
                et_sum_write_narration.setText(comments);

            }});

        bt_refresh_token.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSMSResend = true;
                GenerateAndSendToken();
            }
        });

        // Without NIP PIN, the typed token must equal the one GenerateAndSendToken stored last. An
        // empty field only shows the alert and never reaches ConfirmTransaction.
        bt_submit.setOnClickListener(v -> {
            if (!altefenPref.getUseNipPIN()) {
                if (et_token.getText() == null || et_token.getText().toString().isEmpty()) {
                    showAlert(getActivity(), "Invalid Token", "The token you entered is invalid. Please confirm it and try again.");
                } else {
                    if (Integer.parseInt(et_token.getText().toString()) != altefenPref.getCurrentToken()) {
                        showAlert(getActivity(), "Invalid Token", "The token you entered is invalid. Please confirm it and try again.");
                    } else {
                        ConfirmTransaction();
                    }
                }
            } else {
                ConfirmTransaction();
            }
        });

        // Leaves without posting anything, using the same exit as a finished transaction.
        bt_cancel.setOnClickListener(v -> returnToMainFragment());
        // Starts enabled, so a token can be requested again before the first one arrives.
        setTokenRefreshButton(true);

        et_bank_account_number.addTextChangedListener(new MyTextWatcher());
        return rootView;
    }

    /**
     * Without an internet connection nothing happens: no dialog and no message. Choosing "yes"
     * starts ProcessTransaction, and "no" just closes the dialog.
     */
    private void ConfirmTransaction() {
        if (Utils.haveInternet(getActivity())) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Confirm Transaction")
                    .setMessage("Are you sure you want to continue?")
                    .setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
                        Integer pos = spinner_bank.getSelectedItemPosition();
                        // Read again from the spinner's current position, so the transfer goes to
                        // the bank shown on screen whatever the listener last wrote to codeBank.
                        codeBank = lstData.get(pos).getSortCode();
                        new ProcessTransaction().execute();
                    })
                    .setNegativeButton(android.R.string.no, (dialog, whichButton) -> {

                    })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
        }
    }

    /**
     * Builds a receipt with the current time, the chosen bank, the narration and the customer-care
     * details from the client settings. It then opens ReceiptViewerActivity under request code
     * 122. If anything throws, the stack trace is printed and the screen stays as it is.
     */
    private void generateReceipt(double amount, String  toAccountNumber, String toAccountName, String fromAccountNumber, String fromAccountName) {
        try {
            TransactionReceiptBean transactionReceiptBean = new TransactionReceiptBean(Calendar.getInstance().getTime(),
                    amount,
                    fromAccountNumber,
                    fromAccountName,
                    toAccountNumber,
                    toAccountName,
                    selectedBankName,
                    comments,
                    altefenPref.getClientSetting().getCustomerCareEmail(),
                    altefenPref.getClientSetting().getCustomerCareLine(),
                    getString(R.string.app_name_mfb),
                    TransactionReceiptType.Magtipon);

            Bundle args = new Bundle();
            args.putSerializable("transactionObject", transactionReceiptBean);
            Intent intent = new Intent(getActivity(), ReceiptViewerActivity.class);
            intent.putExtras(args);
            startActivityForResult(intent, 122);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 122) {
            returnToMainFragment();
        }
    }

    /**
     * Besides disabling the button, this dims it to 30% opacity so the state can be seen.
     */
    public void setTokenRefreshButton(boolean enabled){
        if (enabled) {
            bt_refresh_token.setEnabled(true);
            bt_refresh_token.setAlpha(1f);
        }
        else {
            bt_refresh_token.setEnabled(false);
            bt_refresh_token.setAlpha(0.3f);
        }
    }

    @Override
    public void onPINValidateTaskCompleted(Boolean result, String message) {
    }

    @Override
    public void onSMSTaskCompleted(Boolean result) {
        setTokenRefreshButton(true);
        if (result){
            if (isSMSResend)
                showAlert(getActivity(), "Alert", "Token resent.");
            tv_token_send_status.setVisibility(View.VISIBLE);
        }
        else {
            tv_token_send_status.setVisibility(View.GONE);
        }
    }

    /**
     * Disables refresh until onSMSTaskCompleted runs. The new token is stored before the SMS is
     * sent, so Submit compares against it, and each call replaces the previous token, so a code
     * from an earlier SMS no longer matches. With no connection the callback is called directly
     * with false so that the button comes back.
     */
    public void GenerateAndSendToken(){
        setTokenRefreshButton(false);
        if (Utils.haveInternet(getActivity())) {
            int token = randomGenerator.generate();
            altefenPref.setCurrentToken(token);
            // The message is built from the label_token_sms format, filled with the app name and
            // the token.
            String message = String.format(getString(R.string.label_token_sms), getString(R.string.app_name), token);
            String phoneNumber = altefenPref.getBasicCustomerInfo().getPhone();

            new SMSNotification(this, restClient, altefenPref, phoneNumber, message).execute();
        }
        else {
            onSMSTaskCompleted(false);
        }
    }

    private void returnToMainFragment() {
        // Agents go back to the transfer-type selector inside the same activity, with a back-stack
        // entry. Other users get a fresh dashboard activity, and this activity is finished.
        if (altefenPref.isLoginAgent()) {
            AgentTransferTypeSelectorFragment agentTransferTypeSelectorFragment = new AgentTransferTypeSelectorFragment();
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.frame, agentTransferTypeSelectorFragment);
            ft.addToBackStack(null);
            ft.commit();
        }
        else {
            Intent i = new Intent(getActivity(), IbankDashboardActivity.class);
            startActivity(i);
            getActivity().finish();
        }
    }

    /**
     * Checks the entered account at the selected bank. It reads the codeBank and accountNumber_
     * fields when doInBackground runs. doInBackground always returns true, so the outcome depends
     * only on response.isStatus(). response starts as an empty object rather than null.
     */
    private class GetAccountName extends AsyncTask<String, Void, Boolean> {
        MagtiponService magServ = new MagtiponService(altefenPref, restClient);
        MagtiponNEResponse response = new MagtiponNEResponse();

        @Override
        protected Boolean doInBackground(String... params) {
            response = magServ.validateAccount(codeBank, accountNumber_);
            return true;
        }

        @Override
        protected void onPreExecute() {
            acctNameSearchProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Once the fragment is detached, getResources and the views can't be used, so the
            // result is dropped.
            if (!isAdded())
                return;
            acctNameSearchProgress.setVisibility(View.GONE);
            if (response.isStatus()){
                // On success the found name is shown in blue and Continue is enabled. That name
                // later becomes the summary's and the receipt's recipient name.
                tv_account_name_label.setText(response.getAccountName());
                tv_account_name_label.setVisibility(View.VISIBLE);
                tv_account_name_label.setTextColor(getResources().getColor(R.color.colorDodgerBlue));
                bt_continue.setEnabled(true);
            }
            else {
                showAlert(getContext(),
                        "Not Found",
                        getString(R.string.label_account_not_found));
                bt_continue.setEnabled(false);
            }
        }
    }

    /**
     * Any edit clears the found name and disables Continue. Every change that leaves ten or more
     * characters starts a new lookup: typing an eleventh digit clears the name and then looks the
     * eleven-digit number up.
     */
    private class MyTextWatcher implements TextWatcher {
        public MyTextWatcher() {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.i("OnTextChanged: ", s.toString());
            tv_account_name_label.setText("");
            tv_account_name_label.setVisibility(View.GONE);
            bt_continue.setEnabled(false);
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            // Look up the account name once a full account number has been entered
            if (s.toString().length() >= 10) {
                hideSoftKeyboard();
                accountNumber_ = et_bank_account_number.getText().toString();
                // With no connection no lookup runs, so Continue stays disabled.
                if (Utils.haveInternet(getActivity()))
                    new GetAccountName().execute();
            }
        }
    }

    /**
     * Builds a new list of name and sort-code pairs on each call. The first entry is the spinner's
     * initial selection, and each sort code is what later reaches validateAccount and transferFund
     * as codeBank.
     */
    private ArrayList<BankBean> getBankData() {
        final ArrayList<BankBean> models = new ArrayList<>();

        BankBean model = new BankBean();
        model.setSortCode("044");
        model.setName("ACCESS BANK");
        models.add(model);

        model = new BankBean();
        model.setSortCode("014");
        model.setName("MAIN STREET BANK");
        models.add(model);

        model = new BankBean();
        model.setSortCode("063");
        model.setName("DIAMOND BANK");
        models.add(model);

        model = new BankBean();
        model.setSortCode("050");
        model.setName("ECOBANK");
        models.add(model);

        model = new BankBean();
        model.setSortCode("070");
        model.setName("FIDELITY BANK");
        models.add(model);

        model = new BankBean();
        model.setSortCode("011");
        model.setName("FIRST BANK");
        models.add(model);

        model = new BankBean();
        model.setSortCode("214");
        model.setName("FIRST CITY MONUMENT BANK");
        models.add(model);

        model = new BankBean();
        model.setSortCode("058");
        model.setName("GUARANTY TRUST BANK");
        models.add(model);

        model = new BankBean();
        model.setSortCode("221");
        model.setName("STANBIC IBTC BANK");
        models.add(model);

        model = new BankBean();
        model.setSortCode("023");
        model.setName("CITIBANK");
        models.add(model);

        model = new BankBean();
        model.setSortCode("076");
        model.setName("SKYE BANK");
        models.add(model);

        model = new BankBean();
        model.setSortCode("084");
        model.setName("ENTERPRISE BANK");
        models.add(model);

        model = new BankBean();
        model.setSortCode("068");
        model.setName("STANDARD CHARTERED BANK");
        models.add(model);

        model = new BankBean();
        model.setSortCode("232");
        model.setName("STERLING BANK");
        models.add(model);

        model = new BankBean();
        model.setSortCode("033");
        model.setName("UNITED BANK FOR AFRICA");
        models.add(model);

        model = new BankBean();
        model.setSortCode("032");
        model.setName("UNION BANK");
        models.add(model);

        model = new BankBean();
        model.setSortCode("215");
        model.setName("UNITY BANK");
        models.add(model);

        model = new BankBean();
        model.setSortCode("035");
        model.setName("WEMA BANK");
        models.add(model);

        model = new BankBean();
        model.setSortCode("057");
        model.setName("ZENITH BANK");
        models.add(model);

        model = new BankBean();
        model.setSortCode("030");
        model.setName("HERITAGE BANK");
        models.add(model);

        model = new BankBean();
        model.setSortCode("301");
        model.setName("JAIZ BANK");
        models.add(model);

        model = new BankBean();
        model.setSortCode("082");
        model.setName("KEYSTONE BANK");
        models.add(model);

        return models;
    }

    private void reverseTransaction(int ofiTransactionId){
        // Only positive posting ids are sent to ReverseTransaction; zero or below means there is
        // nothing to undo.
        if (ofiTransactionId > 0) {
            new ReverseTransaction(restClient, altefenPref, ofiTransactionId).execute();
        }
    }

    /**
     * Uses the single non-cancelable progressDialog created in onCreateView.
     */
    private void showLoader(String message){
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    private void hideLoader(){
        // The isShowing check makes a second call harmless. Both onDestroyView and onPostExecute
        // can end up here.
        if (progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    // A task still running when the view goes (e.g. on rotation) no longer reaches the loader
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideLoader();
    }

    /**
     * Runs the whole posting sequence off the UI thread. to_account_name is read from the label
     * when the task is constructed, on the UI thread. Both response fields start as empty objects,
     * so onPostExecute can read their payloads even when an earlier step threw.
     */
    private class ProcessTransaction extends AsyncTask<String, Void, Boolean> {
        double amount;
        boolean tsqStatus = false;
        String errorMessage, finalStatusMessage;
        AltefenApiResponse customerDebitResponse = new AltefenApiResponse(), _3lineCreditResponse = new AltefenApiResponse();
        String magAccountNumber;
        String to_account_name = tv_account_name_label.getText().toString();

        @Override
        protected void onPreExecute() {
            // Read in onPreExecute because views must be touched on the UI thread. Cancel is
            // disabled until onPostExecute finishes.
            amount = et_amount_ob.getCleanDoubleValue();
            magAccountNumber = et_bank_account_number.getText().toString();

            bt_cancel.setEnabled(false);
            showLoader(getString(R.string.label_processing));
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                MagtiponService magServ = new MagtiponService(altefenPref, restClient);
                AltefenService altefenService = new AltefenService(altefenPref, restClient);

                // The fee is requested before any posting, so a failure here throws before
                // anything is debited.
                MagtiponFeeResponse magtiponFeeResponse = magServ.GetFee(amount, "-1");
                if (!magtiponFeeResponse.isStatus()){
                    throw new Exception(magtiponFeeResponse.getResponseDescription());
                }

                // Amount plus the fee net of the institution's income
                double totalAmountToDebitCustomer = amount + (magtiponFeeResponse.getFee() - magtiponFeeResponse.getIncome());

                // The payload of a successful debit is used three times: as the transfer's
                // reference, as the key for the status query, and as the id to reverse.
                customerDebitResponse = altefenService.DebitCustomer(fromAccountNumber, totalAmountToDebitCustomer, magtiponFeeResponse.getIncome(), comments);
                if (!customerDebitResponse.isStatus()){
                    throw new Exception(customerDebitResponse.getErrorDetails());
                }

                // Credited with the same total that was debited, so a later reversal undoes
                // matching amounts.
                _3lineCreditResponse = altefenService.Credit3Line(totalAmountToDebitCustomer, comments);
                if (!_3lineCreditResponse.isStatus()){
                    throw new Exception(_3lineCreditResponse.getErrorDetails());
                }
                else {
                    // The transfer sends only the original amount, not the total with the fee, to
                    // codeBank and the account captured in onPreExecute.
                    MagtiponFTResponse magtiponFTResponse = magServ.transferFund(customerDebitResponse.getPayload(), amount,
                            codeBank, magAccountNumber);
                    if (!magtiponFTResponse.isStatus()){
                        // Only response code "-1" leads to a status query. SUCCESS counts as done.
                        // HTTP_FAILURE returns true with tsqStatus false and a pending message, so
                        // nothing is reversed. Any other status throws and so triggers the
                        // reversals.
                        if (magtiponFTResponse.getResponseCode().equalsIgnoreCase("-1")){
                            MagtiponTSQStatus transferStatus = magServ.checkTransactionStatus(customerDebitResponse.getPayload(), 2);
                            if (transferStatus == MagtiponTSQStatus.SUCCESS)
                                tsqStatus = true;
                            else {
                                tsqStatus = false;
                                if (transferStatus == MagtiponTSQStatus.HTTP_FAILURE) {
                                    finalStatusMessage = "Transaction pending or processing";
                                }
                                else {
                                    throw new Exception(magtiponFTResponse.getResponseDescription());
                                }
                            }
                        }
                        else {
                            // Any other failure code goes straight to the catch block, and the
                            // postings are reversed.
                            tsqStatus = false;
                            throw new Exception(magtiponFTResponse.getResponseDescription());
                        }
                    }
                    else {
                        tsqStatus = true;
                        finalStatusMessage = magtiponFTResponse.getResponseDescription();
                    }
                }
            } catch (Exception ex) {
                // Every failed step ends here, and its description becomes the text shown to the
                // user.
                errorMessage = ex.getMessage();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // A detached screen shows nothing, but a failed transfer's postings are still reversed
            if (success && !isAdded())
                return;
            if (success) {
                // tsqStatus true offers a receipt or a close; false means the pending case, which
                // shows finalStatusMessage and then leaves.
                if (tsqStatus) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(getString(R.string.label_transfer_ok))
                            .setPositiveButton("Generate Receipt", (dialog, id) -> {
                                dialog.cancel();
                                generateReceipt(amount, magAccountNumber, to_account_name, fromAccountNumber, fromAccountName);
                            }).setNegativeButton(R.string.label_close, (dialog, id) -> {
                                dialog.cancel();
                                returnToMainFragment();
                            }).
                                    show();
                }
                else{
                    new AlertDialog.Builder(getActivity())
                            .setMessage(finalStatusMessage)
                            .setPositiveButton(R.string.label_ok, (dialog, id) -> {
                                dialog.cancel();
                                returnToMainFragment();
                            }).show();
                }
            } else {
                // Each posting is reversed on its own, so if the debit succeeded but the credit
                // failed, only the debit id is positive and only it is reversed.
                if (Utils.getNumber(customerDebitResponse.getPayload()) > 0){
                    reverseTransaction(Utils.getNumber(customerDebitResponse.getPayload()));
                }

                if (Utils.getNumber(_3lineCreditResponse.getPayload()) > 0){
                    reverseTransaction(Utils.getNumber(_3lineCreditResponse.getPayload()));
                }

                if (!isAdded())
                    return;
                // The error dialog is shown only when IsSessionExpired returns false for the
                // message.
                if (!IsSessionExpired(errorMessage)) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(errorMessage)
                            .setPositiveButton(R.string.label_ok, (dialog, id) -> {
                                dialog.cancel();
                                returnToMainFragment();
                            }).show();
                }
            }

            // Not reached on the early returns above; in that case the loader has already been
            // hidden by onDestroyView.
            bt_cancel.setEnabled(true);
            hideLoader();
        }
    }
}
