/*
 * Screen for sending money from the customer's own account to an account at another bank, in two
 * stages within one layout: a form and a summary. On creation it starts background tasks that load
 * the bank list into the spinner and, when arguments are given, fetch the sender's account details
 * into myAcctInfo. Typing ten or more characters of an account number, or picking another bank,
 * triggers a name lookup; its result is kept as the tag of tv_account_name_label and decides
 * whether Continue is enabled. Continue fills the summary and, in token mode, texts a generated
 * token. Submit checks the token or a PIN, asks for confirmation, then ProcessTransfer posts a
 * request built from myAcctInfo, that tag, selectedBankcode and comments; Cancel, the success
 * dialog's Close button and the return from the receipt screen each lead to returnToMainFragment.
 */
package com.altefen.fragment.Nibss;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.reflect.TypeToken;
import com.altefen.Interface.OnTaskCompleted;
import com.altefen.R;
import com.altefen.activity.IbankDashboardActivity;
import com.altefen.activity.ReceiptViewerActivity;
import com.altefen.adapter.SpinNibssBankAdapter;
import com.altefen.bean.AccountSearchApiInfo;
import com.altefen.bean.BankBean;
import com.altefen.bean.Enum.TransactionReceiptType;
import com.altefen.bean.NibssAccountValidationBean;
import com.altefen.bean.NibssBankBean;
import com.altefen.bean.NibssFundTransferResponse;
import com.altefen.bean.TransactionReceiptBean;
import com.altefen.controls.CurrencyEditText;
import com.altefen.fragment.AgentTransferTypeSelectorFragment;
import com.altefen.fragment.BaseFragment;
import com.altefen.fragment.AltefenPref;
import com.altefen.tools.Common;
import com.altefen.tools.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class NibssTransferToOtherBanksFragment extends BaseFragment implements OnTaskCompleted {

    /**
     * Sender's account details, starting as a fresh AccountSearchApiInfo and replaced by
     * GetMyAccountInfo on its background thread; the summary and the transfer body read whatever
     * it holds at that moment, which is still the fresh object when no arguments were passed or
     * the lookup has not finished.
     */
    AccountSearchApiInfo myAcctInfo = new AccountSearchApiInfo();
    /**
     * One dialog shared by every loader in this class; it is made non-cancelable so the user
     * cannot dismiss it while a task is running.
     */
    ProgressDialog progressDialog;

    /**
     * Filled by GetNibssBanks and handed to the spinner's adapter, so spinner positions index
     * straight into this list.
     */
    private ArrayList<NibssBankBean> bankList;

    /**
     * Set only from the arguments and used only to show the sender's balance on the summary.
     */
    private Double fromAccountBalance;

    private TextView tv_account_name_label;
    private EditText et_bank_account_number;
    private CurrencyEditText et_amount_ob;

    private EditText et_sum_from_account_name;
    private EditText et_sum_from_account_number;
    private EditText et_sum_from_account_balance;

    private EditText et_sum_to_account_name;
    private EditText et_sum_to_account_number;
    private EditText et_sum_to_bank_name;
    private EditText et_sum_amount;
    private EditText et_sum_write_narration;

    private Spinner spinner_bank;
    private EditText et_write_narration;

    private Button bt_continue;
    private Button bt_cancel;
    private Button bt_submit;
    private EditText et_token;
    private EditText et_transaction_pin;

    private ImageButton bt_refresh_token;
    private TextView tv_token_send_status;
    private RelativeLayout rl_other_banks_form;
    private RelativeLayout rl_other_banks_summary;

    /**
     * Sort code of the bank chosen in the spinner; it goes into the name-lookup URL and is sent as
     * DestinationInstitutionCode, so the lookup and the transfer always target the same bank.
     */
    private String selectedBankcode;
    private String selectedBankName;
    /**
     * Narration captured when the summary is shown; ProcessTransfer and generateReceipt read this
     * copy rather than the form field.
     */
    private String comments;
    ProgressBar acctNameSearchProgress;

    private AltefenPref altefenPref;
    private LinearLayout rl_pin;
    private LinearLayout rl_token;

    /**
     * False for the token sent by Continue; the refresh button sets it to true so a successful
     * send then reports that the token was resent. No code in this class sets it back to false.
     */
    boolean isSMSResend = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.transfer_other_banks_fragment, container, false);

        // Created first, because the mode flags, the session ID and the client settings read below
        // all come from it.
        altefenPref = new AltefenPref(getActivity());

        // Must run before the tasks started below, which all use restClient.
        initRestClient();

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);

        acctNameSearchProgress = view.findViewById(R.id.acctNameSearchProgress);
        tv_token_send_status = view.findViewById(R.id.tv_token_send_status);

        rl_token = view.findViewById(R.id.rl_token);
        rl_pin = view.findViewById(R.id.rl_pin);
        bt_refresh_token = view.findViewById(R.id.bt_refresh_token);
        et_token = view.findViewById(R.id.et_token);

        et_sum_from_account_balance = view.findViewById(R.id.et_sum_from_account_balance);
        et_sum_to_bank_name = view.findViewById(R.id.et_sum_to_bank_name);
        et_sum_from_account_name = view.findViewById(R.id.et_sum_from_account_name);
        et_sum_from_account_number = view.findViewById(R.id.et_sum_from_account_number);

        et_sum_to_account_name = view.findViewById(R.id.et_sum_to_account_name);
        et_sum_to_account_number = view.findViewById(R.id.et_sum_to_account_number);
        et_sum_write_narration = view.findViewById(R.id.et_sum_write_narration);
        et_sum_amount = view.findViewById(R.id.et_sum_amount);
        et_transaction_pin = view.findViewById(R.id.et_transaction_pin);

        rl_other_banks_summary = view.findViewById(R.id.rl_other_bank_summary);
        rl_other_banks_form = view.findViewById(R.id.rl_other_bank_form);

        bt_submit = view.findViewById(R.id.bt_submit);
        bt_cancel = view.findViewById(R.id.bt_cancel);
        bt_continue = view.findViewById(R.id.bt_continue);
        et_amount_ob = view.findViewById(R.id.et_amount_ob);
        et_write_narration = view.findViewById(R.id.et_write_narration);

        tv_account_name_label = view.findViewById(R.id.tv_account_name_label);
        et_bank_account_number = view.findViewById(R.id.et_bank_account_number);
        spinner_bank = view.findViewById(R.id.spinner_bank);

        // Started before the arguments are read, so the bank loader appears as soon as the view is
        // created.
        GetNibssBanks getNibssBanks = new GetNibssBanks();
        getNibssBanks.execute();

        // Without arguments no own-account lookup runs, so myAcctInfo keeps its initial value and
        // fromAccountBalance stays null.
        if(getArguments() != null) {
            // Bundle.getDouble gives 0.0 when the key is absent.
            fromAccountBalance = getArguments().getDouble("AccountBalance");
            String myAccountNumber = getArguments().getString("AccountNumber");

            GetMyAccountInfo getMyAccountInfo = new GetMyAccountInfo(myAccountNumber);
            getMyAccountInfo.execute();
        }

        bt_continue.setOnClickListener(v -> {
            // A zero or negative amount is ignored without any message; Continue is enabled only
            // after a name lookup succeeds, so a beneficiary is already known here.
            if(et_amount_ob.getCleanDoubleValue() <= 0)
            {
                return;
            }

            // In token mode the token is generated and texted at this point while the summary
            // opens; in PIN mode no SMS is sent.
            if(!altefenPref.getUseNipPIN()) {
                GenerateAndSendToken();
            }

            showSummaryView();
        });

        // Exactly one of the PIN field and the token field is shown, depending on this flag; in
        // PIN mode a missing PIN and a temporary PIN each reveal their own warning.
        if(altefenPref.getUseNipPIN()) {
            if(!altefenPref.getCustomerHasPin()) {
                TextView tv_warning = view.findViewById(R.id.tv_pin_warning);
                tv_warning.setVisibility(View.VISIBLE);
            }
            else if(altefenPref.getCustomerHasTemporyPin()) {
                TextView tv_temp_warning = view.findViewById(R.id.tv_temp_pin_warning);
                tv_temp_warning.setVisibility(View.VISIBLE);
            }

            rl_token.setVisibility(View.GONE);
            rl_pin.setVisibility(View.VISIBLE);
        }
        else {
            rl_pin.setVisibility(View.GONE);
            rl_token.setVisibility(View.VISIBLE);
        }

        // Each refresh stores a new token, so a code from an earlier SMS no longer matches at
        // Submit.
        bt_refresh_token.setOnClickListener(v -> {
            isSMSResend = true;
            GenerateAndSendToken();
        });

        spinner_bank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter was built from this same list, so position maps directly to the
                // chosen bank.
                selectedBankName = bankList.get(position).getName();
                selectedBankcode = bankList.get(position).getSortCode();
                // A name found at another bank is not this one's: look the account number up again
                tv_account_name_label.setVisibility(View.GONE);
                bt_continue.setEnabled(false);
                // A new watcher is used only to rerun the length check and lookup for the current
                // text against the new bank code; nothing is looked up when fewer than ten
                // characters are entered.
                new MyTextWatcher().afterTextChanged(et_bank_account_number.getText());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        bt_submit.setOnClickListener(v -> {

            if(!altefenPref.getUseNipPIN()) {
                String _token = Utils.getText(et_token);

                // The entered text is compared as a number with the stored token, so leading zeros
                // do not matter: "0123" parses to 123 and matches a stored 123.
                if(_token.isEmpty() || (Integer.parseInt(_token) != altefenPref.getCurrentToken())) {
                    showAlert(getActivity(), "Invalid Token", "The token you entered is invalid. Please confirm it and try again.");
                    return;
                }

                ConfirmTransaction();
            }
            else {
                // In PIN mode Submit goes on only for a customer whose PIN is not temporary;
                // otherwise the click does nothing beyond the warning shown at creation.
                if(!altefenPref.getCustomerHasTemporyPin()) {
                    ConfirmTransaction();
                }
            }
        });

        bt_cancel.setOnClickListener(v -> {
            returnToMainFragment();
        });

        // Starts enabled; GenerateAndSendToken disables it until its SMS callback arrives.
        setTokenRefreshButton(true);

        et_bank_account_number.addTextChangedListener(new MyTextWatcher());

        // Disabled again after the listeners are attached, so Continue waits for a successful name
        // lookup.
        bt_continue.setEnabled(false);

        return view;
    }

    /**
     * Copies the form into the read-only summary fields and hides the form. The amount is copied
     * as displayed text, while ProcessTransfer reads the numeric value from et_amount_ob itself;
     * the beneficiary name comes from the label text filled in by ValidateAccountNumber.
     */
    private void showSummaryView() {
        rl_other_banks_form.setVisibility(View.GONE);
        rl_other_banks_summary.setVisibility(View.VISIBLE);

        et_sum_from_account_name.setText(myAcctInfo.getAccountName());
        et_sum_from_account_number.setText(myAcctInfo.getAccountNumber());
        et_sum_from_account_balance.setText(Utils.formatCurrency(fromAccountBalance, Common.CURRENCY_NGR_LONG));

        et_sum_to_bank_name.setText(this.selectedBankName);
        et_sum_to_account_number.setText(et_bank_account_number.getText().toString());
        et_sum_amount.setText(et_amount_ob.getText().toString());
        et_sum_to_account_name.setText(tv_account_name_label.getText().toString());

        comments = et_write_narration.getText().toString();
        et_sum_write_narration.setText(comments);
    }

    private void ConfirmTransaction() {
        // The PIN is read when Submit is pressed, before the dialog opens, so the value validated
        // is the one present at that moment.
        String _pin = Utils.getText(et_transaction_pin);

        // With no connection nothing happens and no message is shown; the dialog has only a
        // positive button, so dismissing it abandons the transfer.
        if (Utils.haveInternet(getActivity())) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle("Confirm Transaction");
            alertDialogBuilder.setMessage("Are you sure you want to continue?")
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {

                        // The PIN path validates first and continues in
                        // onPINValidateTaskCompleted; the token path was already checked in the
                        // Submit handler, so it goes straight to the transfer.
                        if(altefenPref.getUseNipPIN()) {
                            showLoader(getString(R.string.label_processing));
                            ValidateTransactionPIN validatePin = new ValidateTransactionPIN(this, restClient, altefenPref, altefenPref.getBasicCustomerInfo().getCustomerId(), _pin);
                            validatePin.execute();
                        }
                        else {
                            ProcessTransfer processTransfer = new ProcessTransfer();
                            processTransfer.execute();
                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
        }
    }

    /**
     * A disabled refresh button is also faded to 30% opacity so its state is visible.
     */
    public void setTokenRefreshButton(boolean enabled) {
        if(enabled) {
            bt_refresh_token.setEnabled(true);
            bt_refresh_token.setAlpha(1.0f);
        }
        else {
            bt_refresh_token.setEnabled(false);
            bt_refresh_token.setAlpha(0.3f);
        }
    }

    @Override
    public void onSMSTaskCompleted(Boolean result) {
        setTokenRefreshButton(true);
        if (result) {
            if (isSMSResend) {
                showAlert(getActivity(), "Alert", "Token resent.");
            }
            tv_token_send_status.setVisibility(View.VISIBLE);
        }
        else {
            tv_token_send_status.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPINValidateTaskCompleted(Boolean result, String errorMessage) {
        // The validation result can arrive after the fragment has been detached, when getString
        // and the dialogs would have no activity to work with.
        if (!isAdded())
        {
            return;
        }

        hideLoader();
        // A valid PIN starts the same transfer task the token path starts; on failure the server's
        // message is shown when one was given, otherwise a generic one.
        if (result) {
            ProcessTransfer processTransfer = new ProcessTransfer();
            processTransfer.execute();
        }
        else {
            if(Utils.isNullOrEmpty(errorMessage))
                showAlert(getActivity(), getString(R.string.label_error), "Invalid transaction PIN!");
            else
                showAlert(getActivity(), getString(R.string.label_error), errorMessage);
        }
    }

    /**
     * Looks up the sender's own account through the account-validation endpoint and stores the
     * result in myAcctInfo from the background thread. It shows nothing on success; its only
     * failure handling is passing the exception message to IsSessionExpired.
     */
    private class GetMyAccountInfo extends AsyncTask<String, Void, Boolean> {
        String _errorDetails;
        String accountNumber;

        public GetMyAccountInfo(String _accountNumber) {
            accountNumber = _accountNumber;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                // Every request in this class sends the session ID with this prefix as its auth
                // header.
                String authHeader = "Altefen:" + altefenPref.getSessionID();
                String path = altefenPref.getClientSetting().getApiURL() + Common.urlValidateAccountNumber + accountNumber;
                InputStream json = restClient.getCommon(path, authHeader);
                String payload = Utils.getAltefenApiPayload(json);
                myAcctInfo = Utils.getApiJsonObject(payload, new TypeToken<AccountSearchApiInfo>() {
                }.getType());
            }
            catch (Exception e) {
                e.printStackTrace();
                _errorDetails = e.getMessage();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!isAdded())
                return;

            if (!result) {
                IsSessionExpired(_errorDetails);
            }
        }
    }

    /**
     * Loads the banks available for this transfer type, writing them straight into the outer
     * bankList from the background thread; onPostExecute then reads that list on the UI thread to
     * build the spinner adapter, or shows the exception message in an error dialog.
     */
    private class GetNibssBanks extends AsyncTask<String, Void, Boolean> {
        String errorMessage = "";
        ArrayList<BankBean> banks = null;

        @Override
        protected void onPreExecute() {
            showLoader("Loading available banks...");
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                String authHeader = "Altefen:" + altefenPref.getSessionID();
                String path = altefenPref.getClientSetting().getNibssClientApiURL() + Common.urlNipBanks;
                InputStream json = restClient.getCommon(path, authHeader);
                // Bank and transfer responses are unwrapped with getNibssApiPayload, while the
                // own-account lookup uses getAltefenApiPayload, because they come from different
                // base URLs.
                String payload = Utils.getNibssApiPayload(json);
                NibssTransferToOtherBanksFragment.this.bankList = Utils.getApiJsonObject(payload, new TypeToken<List<NibssBankBean>>() {
                }.getType());
            }
            catch (Exception e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!isAdded())
                return;

            hideLoader();
            if (result) {
                SpinNibssBankAdapter bankAdapter =
                        new SpinNibssBankAdapter(getActivity(), NibssTransferToOtherBanksFragment.this.bankList);

                spinner_bank.setAdapter(bankAdapter);
            }
            else {
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.label_error))
                        .setMessage(errorMessage)
                        .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();
            }
        }
    }

    /**
     * Every edit clears the shown name and disables Continue, so no name from earlier text can
     * stay in use. A lookup starts once the text reaches ten characters: typing a ten-digit number
     * fires one at the tenth digit, and each further edit while at ten or more fires another.
     */
    private class MyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.i("OnTextChanged: ", s.toString());
            tv_account_name_label.setText("");
            tv_account_name_label.setVisibility(View.GONE);
            bt_continue.setEnabled(false);
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().length() >= 10) {
                hideSoftKeyboard();

                // Reads the field rather than s, which also lets the spinner listener call this
                // method with the field's own text.
                String accountNumber = et_bank_account_number.getText().toString();
                // Offline, no lookup runs and Continue stays disabled.
                if (Utils.haveInternet(getActivity())) {
                    ValidateAccountNumber validateAccountNumber = new ValidateAccountNumber(accountNumber);
                    validateAccountNumber.execute();
                }
            }
        }
    }

    /**
     * Checks that the account number exists at the selected bank and fetches its name and details.
     * The bean's full result is kept so the transfer can reuse it, and Continue is enabled only
     * when a name comes back.
     */
    private class ValidateAccountNumber extends AsyncTask<String, Void, Boolean> {
        String errorMessage = null;
        String accountNumber;
        NibssAccountValidationBean acctInfo = new NibssAccountValidationBean();

        public ValidateAccountNumber(String _accountNumber) {
            accountNumber = _accountNumber;
        }

        @Override
        protected void onPreExecute() {
            acctNameSearchProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                String authHeader = "Altefen:" + altefenPref.getSessionID();
                // The format string takes the account number first and the bank code second, so
                // the argument order must match it.
                String path = altefenPref.getClientSetting().getNibssClientApiURL() +
                        String.format(Common.urlNipValidate, accountNumber, selectedBankcode);

                InputStream json = restClient.getCommon(path, authHeader);
                String payload = Utils.getNibssApiPayload(json);
                acctInfo = Utils.getApiJsonObject(payload, new TypeToken<NibssAccountValidationBean>() {
                }.getType());
            }
            catch (Exception e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!isAdded())
                return;

            acctNameSearchProgress.setVisibility(View.GONE);
            if (result == true) {
                // A call that succeeds but returns no name means the account was not found at that
                // bank.
                if (acctInfo.getName() == null) {
                    showAlert(getContext(), "Not Found", getString(R.string.label_account_not_found));
                    bt_continue.setEnabled(false);
                }
                else {
                    tv_account_name_label.setText(acctInfo.getName());
                    // The whole lookup result is stored on the label; ProcessTransfer takes the
                    // name, NameEnquiryRef, KYC level and BVN from it, tying the transfer to this
                    // exact lookup.
                    tv_account_name_label.setTag(acctInfo);
                    tv_account_name_label.setVisibility(View.VISIBLE);

                    bt_continue.setEnabled(true);
                }
            }
            else {
                // Any exception during lookup is shown with the same "Not Found" title, carrying
                // the exception's message.
                showAlert(getContext(), "Not Found", errorMessage);
                bt_continue.setEnabled(false);
            }
        }
    }

    /**
     * Sends the transfer. onPreExecute snapshots the beneficiary details, the amount and the
     * account number on the UI thread, and doInBackground builds the JSON body from that snapshot
     * plus myAcctInfo, selectedBankcode and comments. onPostExecute offers a receipt on success or
     * shows the exception message.
     */
    private class ProcessTransfer extends AsyncTask<String, Void, Boolean> {
        Double amount = 0.0;
        String beneAcctNumber;
        NibssAccountValidationBean beneficiaryAcctInfo = new NibssAccountValidationBean();
        NibssFundTransferResponse response = new NibssFundTransferResponse();
        String _errorDetails;

        @Override
        protected void onPreExecute() {
            // The tag is the bean set by the last successful ValidateAccountNumber.
            beneficiaryAcctInfo = (NibssAccountValidationBean) tv_account_name_label.getTag();
            amount = et_amount_ob.getCleanDoubleValue();
            beneAcctNumber = et_bank_account_number.getText().toString();
            showLoader(getString(R.string.label_processing));
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                String authHeader = "Altefen:" + altefenPref.getSessionID();
                String path = altefenPref.getClientSetting().getNibssClientApiURL() + Common.urlNipFundTransfer;
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("SessionId", altefenPref.getSessionID());
                jsonObject.put("Amount", amount);
                jsonObject.put("BeneficiaryAccountName", beneficiaryAcctInfo.getName());
                jsonObject.put("BeneficiaryAccountNumber", beneAcctNumber);
                jsonObject.put("NameEnquiryRef", beneficiaryAcctInfo.getNameEnquiryRef());
                jsonObject.put("DestinationInstitutionCode", selectedBankcode);
                jsonObject.put("BeneficiaryKYCLevel", beneficiaryAcctInfo.getKYCLevel());
                jsonObject.put("OriginatorAccountName", myAcctInfo.getAccountName());
                jsonObject.put("OriginatorAccountNumber", myAcctInfo.getAccountNumber());
                jsonObject.put("OriginatorBankVerificationNumber", myAcctInfo.getBvnNumber());
                jsonObject.put("OriginatorKYCLevel", "");
                jsonObject.put("BeneficiaryBankVerificationNumber", beneficiaryAcctInfo.getBVN());
                // The narration always carries this prefix: comments "rent" is sent as "Mobile
                // Transfer:rent".
                jsonObject.put("Narration", "Mobile Transfer:" + comments);

                String body = jsonObject.toString();
                InputStream json = restClient.postBinaryToken(path, body, authHeader);
                String payload = Utils.getNibssApiPayload(json);
                response = Utils.getApiJsonObject(payload, new TypeToken<NibssFundTransferResponse>() {
                }.getType());
            }
            catch (Exception e) {
                e.printStackTrace();
                _errorDetails = e.getMessage();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!isAdded()) {
                return;
            }

            hideLoader();
            // Success here means only that the request and parsing threw no exception; the dialog
            // shows the response's own status message.
            if (result == true) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.label_success))
                        .setMessage(response.getStatusMessage())
                        .setPositiveButton("Generate Receipt", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // The receipt uses the values captured in onPreExecute, not
                                // whatever the form now shows.
                                generateReceipt(amount, beneAcctNumber, beneficiaryAcctInfo.getName(), myAcctInfo.getAccountNumber(), myAcctInfo.getAccountName());
                            }
                        }).setNegativeButton(R.string.label_close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                returnToMainFragment();
                            }
                        }).show();
            }
            else {
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.label_error))
                        .setMessage(_errorDetails)
                        .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();
            }
        }
    }

    /**
     * Disables refresh until onSMSTaskCompleted runs. The new token is stored before the SMS is
     * sent, so Submit always compares against the latest one; offline, the callback is invoked at
     * once with false and no token is made.
     */
    public void GenerateAndSendToken() {
        setTokenRefreshButton(false);

        if (Utils.haveInternet(getActivity())) {
            int _token = randomGenerator.generate();
            altefenPref.setCurrentToken(_token);
            // The SMS text is the token-message resource filled with the app name and the token.
            String message = String.format(getString(R.string.label_token_sms), getString(R.string.app_name), _token);

            String number = altefenPref.getBasicCustomerInfo().getPhone();
            SMSNotification smsNotification = new SMSNotification(this, restClient, altefenPref, number, message);
            smsNotification.execute();
        }
        else {
            this.onSMSTaskCompleted(false);
        }
    }

    /**
     * Agents go back to the transfer-type selector inside the same activity, with this screen on
     * the back stack; other users get a new dashboard activity and the current activity is
     * finished.
     */
    private void returnToMainFragment()
    {
        if(altefenPref.isLoginAgent()) {
            Fragment fragment = new AgentTransferTypeSelectorFragment();
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
        else {
            Intent intent = new Intent(getActivity(), IbankDashboardActivity.class);
            startActivity(intent);
            getActivity().finish();
        }
    }

    private void generateReceipt(double _amount, String _beneficiaryAccountNumber, String _beneficiaryAccountName, String _originatorAccountNumber, String _originatorAccountName) {
        try {
            // The receipt time is the moment the receipt is built, not the moment of the transfer.
            TransactionReceiptBean transactionReceipt = new TransactionReceiptBean(Calendar.getInstance().getTime(), _amount, _originatorAccountNumber, _originatorAccountName, _beneficiaryAccountNumber, _beneficiaryAccountName, selectedBankName, comments, altefenPref.getClientSetting().getCustomerCareEmail(), altefenPref.getClientSetting().getCustomerCareLine(), getString(R.string.app_name_mfb), TransactionReceiptType.NIP);
            Bundle Databundle = new Bundle();
            Databundle.putSerializable("transactionObject", transactionReceipt);
            Intent moveToActivity = new Intent(getActivity(), ReceiptViewerActivity.class);
            moveToActivity.putExtras(Databundle);
            // Request code 122 is what onActivityResult listens for.
            startActivityForResult(moveToActivity, 122);
        }
        catch (Exception e)
        {
            // If building or starting the receipt throws, the error is only printed and the user
            // stays on this screen.
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code, including a cancelled receipt screen, leads back to the main screen.
        if (requestCode == 122) {
            returnToMainFragment();
        }
    }

    private void showLoader(String message) {
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    private void hideLoader() {
        // Checking isShowing means calling this when no loader is up does nothing.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    // A task still running when the view goes (e.g. on rotation) no longer reaches the loader
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideLoader();
    }
}
