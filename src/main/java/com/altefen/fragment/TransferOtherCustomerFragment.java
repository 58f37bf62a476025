/*
 * Runs a transfer from the source account passed in the arguments to another account. Typing an
 * account number of at least 10 characters looks up the holder's name, and Continue only turns on
 * once a name is found. Continue swaps the form for a summary panel, and in token mode it also
 * texts a new token. Submit checks either the locally stored token or, in PIN mode, the
 * transaction PIN through ValidateTransactionPIN, whose answer comes back in
 * onPINValidateTaskCompleted. PostTransaction then debits the source and credits the destination.
 * Shared state lives in altefenPref (mode flags, current token), comments, and the from-account
 * fields.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.altefen.Interface.OnTaskCompleted;
import com.altefen.R;
import com.altefen.activity.IbankDashboardActivity;
import com.altefen.activity.ReceiptViewerActivity;
import com.altefen.bean.Enum.TransactionReceiptType;
import com.altefen.bean.AltefenApiResponse;
import com.altefen.bean.TransactionReceiptBean;
import com.altefen.controls.CurrencyEditText;
import com.altefen.services.AltefenService;
import com.altefen.tools.Common;
import com.altefen.tools.Utils;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * Implements OnTaskCompleted so the SMSNotification and ValidateTransactionPIN tasks can report
 * back through onSMSTaskCompleted and onPINValidateTaskCompleted.
 */
public class TransferOtherCustomerFragment extends BaseFragment implements OnTaskCompleted {

    private CurrencyEditText et_amount;
    private EditText et_narration,et_bank_account_number,et_pin,et_token;
    private LinearLayout rl_token,rl_pin;
    private TextView tv_name_label,tv_token_send_status;
    private Button bt_continue,bt_submit,bt_cancel;
    private RelativeLayout rl_other_customer_form,rl_other_customer_summary;
    private EditText et_sum_amount,
            et_sum_from_account_name,
            et_sum_from_account_number,
            et_sum_write_narration,
            et_sum_to_account_name,
            et_sum_to_account_number,
            et_transaction_pin
               ;
    /**
     * Only the refresh button sets this, and nothing resets it, so once a token has been resent
     * every later successful send also shows the "Token resent." alert.
     */
    boolean isSMSResend = false;
    private ImageButton bt_refresh_token;
    ProgressBar acctNameSearchProgress;
    ProgressDialog progressDialog;
    private AltefenPref altefenPref;
    private String fromAccountNumber;
    private String fromAccountName;
    /**
     * Holds the narration as it was when Continue was pressed; PostTransaction and generateReceipt
     * read this field rather than et_narration.
     */
    private String comments;

    public TransferOtherCustomerFragment() {

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.transfer_other_customer_fragment,
                container, false);
        // Created before the listeners below, which read its getUseNipPIN flag on every click to
        // choose between the SMS-token flow and the PIN flow.
        altefenPref=new AltefenPref(getActivity());
        initRestClient();
        // Not cancelable, so the user cannot dismiss it while a request runs; bt_cancel also
        // checks isShowing so it cannot leave mid-post.
        progressDialog =new ProgressDialog(getContext());
        progressDialog.setCancelable(false);

        acctNameSearchProgress = (ProgressBar) rootView.findViewById(R.id.acctNameSearchProgress);
        tv_token_send_status=(TextView) rootView.findViewById(R.id.tv_token_send_status);

        rl_token=(LinearLayout)rootView.findViewById(R.id.rl_token);
        rl_pin=(LinearLayout)rootView.findViewById(R.id.rl_pin);
        bt_refresh_token=(ImageButton)rootView.findViewById(R.id.bt_refresh_token);
        et_token = (EditText)rootView.findViewById(R.id.et_token);


        et_sum_from_account_name=(EditText)rootView.findViewById(R.id.et_sum_from_account_name);
        et_sum_amount=(EditText)rootView.findViewById(R.id.et_sum_amount);
        et_sum_from_account_number=(EditText)rootView.findViewById(R.id.et_sum_from_account_number);
        et_sum_write_narration=(EditText)rootView.findViewById(R.id.et_sum_write_narration);
        et_sum_to_account_name=(EditText)rootView.findViewById(R.id.et_sum_to_account_name);
        et_sum_to_account_number=(EditText)rootView.findViewById(R.id.et_sum_to_account_number);

        //other customer
        rl_other_customer_summary=(RelativeLayout)rootView.findViewById(R.id.rl_other_customer_summary);
        rl_other_customer_form=(RelativeLayout) rootView.findViewById(R.id.rl_other_customer_form);

        bt_submit = (Button)rootView.findViewById(R.id.bt_submit);
        bt_cancel = (Button)rootView.findViewById(R.id.bt_cancel);
        bt_continue = (Button) rootView.findViewById(R.id.bt_continue);
        // Stays disabled until GetAccountName resolves a name, and MyTextWatcher turns it off
        // again on every edit.
        bt_continue.setEnabled(false);
        et_pin = (EditText) rootView.findViewById(R.id.et_pin);
        et_amount = (CurrencyEditText) rootView.findViewById(R.id.et_amount);
        et_narration = (EditText) rootView.findViewById(R.id.et_narration);
        tv_name_label = (TextView) rootView.findViewById(R.id.tv_name_label);
        et_bank_account_number = (EditText) rootView.findViewById(R.id.et_bank_account_number);
        et_transaction_pin = (EditText) rootView.findViewById(R.id.et_transaction_pin);

        Bundle arguments = getArguments();
        // Without arguments both from-account fields stay null, and the summary and receipt then
        // show empty values.
        if (arguments != null) {
            fromAccountNumber=arguments.getString("AccountNumber");
            fromAccountName =arguments.getString("AccountName");
        }

        bt_continue.setOnClickListener(v -> {
            // A zero amount does nothing, e.g. 0.00 leaves the form visible; the token is sent
            // before the summary is shown so the SMS can arrive while the user reviews.
            if(et_amount.getCleanDoubleValue()>0){
                if(!altefenPref.getUseNipPIN()){
                    GenerateAndSendToken();
                }
                rl_other_customer_form.setVisibility(View.GONE);
                rl_other_customer_summary.setVisibility(View.VISIBLE);

                et_sum_from_account_name.setText(fromAccountName);
                et_sum_from_account_number.setText(fromAccountNumber);

                et_sum_to_account_number.setText(et_bank_account_number.getText().toString());

                et_sum_amount.setText(et_amount.getText().toString());
                // The destination name is taken from the lookup label, so it matches whatever
                // GetAccountName last wrote there.
                et_sum_to_account_name.setText(tv_name_label.getText().toString());
                comments=et_narration.getText().toString();
                et_sum_write_narration.setText(comments);
            }
        });



        // PIN mode hides the token row and may show one warning: no PIN set, or else a temporary
        // PIN; token mode shows only the token row.
        if (altefenPref.getUseNipPIN()) {
            if(!altefenPref.getCustomerHasPin()){
                TextView warning=(TextView)rootView.findViewById(R.id.tv_pin_warning);
                warning.setVisibility(View.VISIBLE);
            }
            else if(altefenPref.getCustomerHasTemporyPin()){
                TextView warning=(TextView)rootView.findViewById(R.id.tv_temp_pin_warning);
                warning.setVisibility(View.VISIBLE);
            }

            rl_token.setVisibility(View.GONE);
            rl_pin.setVisibility(View.VISIBLE);
        }
        else{
            rl_pin.setVisibility(View.GONE);
            rl_token.setVisibility(View.VISIBLE);
        }

        bt_refresh_token.setOnClickListener(v -> {
            // Marks the send as a resend so onSMSTaskCompleted shows the confirmation alert.
            isSMSResend = true;
            GenerateAndSendToken();
        });


        bt_submit.setOnClickListener(v -> {
            // In token mode the entered value must match the token saved by GenerateAndSendToken;
            // e.g. if 4821 was stored, entering 4821 proceeds and anything else shows the alert.
            if(!altefenPref.getUseNipPIN()) {
                if(et_token.getText() == null || et_token.getText().toString().isEmpty()) {
                    showAlert(getActivity(), "Invalid Token", "The token you entered is invalid. Please confirm it and try again.");
                    return;
                }
                int v_token = Integer.parseInt(et_token.getText().toString());
                if (v_token != altefenPref.getCurrentToken()) {
                    showAlert(getActivity(), "Invalid Token", "The token you entered is invalid. Please confirm it and try again.");
                    return;
                }
                //Post transaction after token has been validated
                CheckAndPostTransaction();
            }
            else if(!altefenPref.getCustomerHasTemporyPin()){
                //Post transaction after validating customerPin
                CheckAndPostTransaction();
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while the loader is up, so the user cannot navigate away during PIN
                // validation or posting.
                if(!progressDialog.isShowing()){
                    returnToMainFragment();
                }
            }
        });

        setTokenRefreshButton(true);
        et_bank_account_number.addTextChangedListener(new MyTextWatcher());
        return rootView;
    }

    /**
     * Does nothing without a connection or an empty destination account number. Otherwise it asks
     * for confirmation first. In PIN mode it validates the PIN on the server before posting. In
     * token mode it posts directly because the token was already checked in the submit listener.
     */
    private void CheckAndPostTransaction() {
        if(Utils.haveInternet(getActivity())){
            // The PIN is read before the dialog opens, so the value checked is the one present
            // when Submit was pressed.
            final String trasactionPIN = Utils.getText(et_transaction_pin);
            if (Utils.hasValue(et_bank_account_number)) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("Confirm Transaction")
                        .setMessage("Are you sure you want to continue?")
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            if (altefenPref.getUseNipPIN()) {
                                showLoader(getString(R.string.label_processing));
                                new ValidateTransactionPIN(TransferOtherCustomerFragment.this, restClient, altefenPref, altefenPref.getBasicCustomerInfo().getCustomerId(), trasactionPIN).execute();
                            }
                            else{
                                new PostTransaction().execute();
                            }
                        })
                        .setNegativeButton(android.R.string.no, (dialog, which) -> {

                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        }
    }

    //This is the callback for SMSNotification
    @Override
    public void onSMSTaskCompleted(Boolean status) {
        // The refresh button was disabled by GenerateAndSendToken and is re-enabled here whether
        // the send succeeded or failed.
        setTokenRefreshButton(true);
        if(status) {
            if(isSMSResend) {
                showAlert(getActivity(), "Alert", "Token resent.");
            }
            tv_token_send_status.setVisibility(View.VISIBLE);
        }
        else {
            tv_token_send_status.setVisibility(View.GONE);
        }
    }
    //This is the callback for PIN validation
    @Override
    public void onPINValidateTaskCompleted(Boolean isValid, String failureReason) {
        // The result can arrive after the fragment is detached, when getActivity and getString
        // would not be usable.
        if (isAdded()) {
            hideLoader();
            // PostTransaction's onPreExecute shows the loader again, so it reappears right after
            // being hidden here.
            if (isValid)
                new PostTransaction().execute();
            else {
                if (Utils.isNullOrEmpty(failureReason))
                    showAlert(getActivity(), getString(R.string.label_error), "Invalid transaction PIN!");
                else
                    showAlert(getActivity(), getString(R.string.label_error), failureReason);
            }
        }
    }
    /**
     * Disables refresh until onSMSTaskCompleted runs. The new token is stored in preferences
     * before the SMS goes out, so each call replaces the value Submit compares against and an
     * older texted token stops matching. With no connection the callback is invoked directly with
     * false, which re-enables the button and hides the status text.
     */
    public void GenerateAndSendToken()
    {
        setTokenRefreshButton(false);
        if(Utils.haveInternet(getActivity())){
            //Generate and send SMS
            int token = randomGenerator.generate();
            altefenPref.setCurrentToken(token);
            // The resource format string receives the app name and the numeric token, in that
            // order.
            String smsText = String.format(getString(R.string.label_token_sms),getString(R.string.app_name),token);
            String phone = altefenPref.getBasicCustomerInfo().getPhone();
            new SMSNotification(this, restClient, altefenPref, phone, smsText).execute();
        }
        else{
            onSMSTaskCompleted(false);
        }
    }
    /**
     * Dims the button to 30% opacity while disabled, so a pending send is visible.
     */
    public void setTokenRefreshButton(boolean enable) {
        if(enable) {
            bt_refresh_token.setEnabled(true);
            bt_refresh_token.setAlpha(1f);
        }
        else {
            bt_refresh_token.setEnabled(false);
            bt_refresh_token.setAlpha(0.3f);
        }
    }
    private void returnToMainFragment()
    {
        // Agents go back to the transfer type selector within this activity; other users get a
        // fresh dashboard activity, and this activity is finished.
        if(altefenPref.isLoginAgent()){
            //Take the user to the Agent transfer type selector
            AgentTransferTypeSelectorFragment fragment = new AgentTransferTypeSelectorFragment();
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frame, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
        else{
            Intent intent = new Intent(getActivity(), IbankDashboardActivity.class);
            startActivity(intent);
            getActivity().finish();
        }
    }
    private void reverseTransaction(int transactionLogID) {
        // Only a positive transaction log ID starts a reversal; zero or negative values are
        // skipped.
        if(transactionLogID > 0)
            new ReverseTransaction(restClient , altefenPref, transactionLogID).execute();
    }
    private void showLoader(String message) {
        progressDialog.setMessage(message);
        progressDialog.show();
    }
    private void hideLoader() {
        if(progressDialog.isShowing()) progressDialog.dismiss();
    }
    //A task still running when the view goes (e.g. on rotation) no longer reaches the loader
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideLoader();
    }

    /**
     * Every edit clears the resolved name and disables Continue. Once the text reaches 10
     * characters a lookup starts, and every further keystroke starts another lookup.
     */
    private class MyTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.i("OnTextChanged: ",s.toString());
            tv_name_label.setText("");
            tv_name_label.setVisibility(View.GONE);
            bt_continue.setEnabled(false);

        }
        @Override
        public void afterTextChanged(Editable s) {
            // For example, the tenth digit triggers the lookup and hides the keyboard; nine digits
            // do nothing.
            if(s.toString().length()>=10){
                hideSoftKeyboard();
                String accountNumber=et_bank_account_number.getText().toString();
                if(Utils.haveInternet(getActivity())){
                    new GetAccountName(accountNumber).execute();
                }
            }
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    }
    private class GetAccountName extends AsyncTask<String, Void, Boolean> {

        String accountNumber;
        String accountName= null;
        String errorDetails;
        public GetAccountName(String accountnumber) {
            accountNumber=accountnumber;
        }

        @Override
        protected Boolean doInBackground(String... args) {
            try {
                // The session ID is sent with the "Altefen:" prefix to the validate-account
                // endpoint, with the account number appended to the URL.
                String sessionID = "Altefen:" + altefenPref.getSessionID();
                String url = altefenPref.getClientSetting().getApiURL() + Common.urlValidateAccountNumber +accountNumber ;
                String strResp =  Utils.getAltefenApiPayload(restClient.getCommon(url,sessionID));
                Log.i("Result  ", strResp);
                JSONObject itemObject = new JSONObject(strResp);
                // A name is only taken when the key is present and not JSON null; otherwise
                // accountName stays null and onPostExecute reports the account as not found.
                if (!itemObject.isNull("AccountName") && itemObject.getString("AccountName") != null) {
                    accountName = itemObject.getString("AccountName");
                    // Keeps the text before the first '['; e.g. "NAME [X]" becomes "NAME " with
                    // the trailing space kept. A '[' at index 0 is left alone because the test is
                    // > 0.
                    if(accountName.indexOf('[')>0){
                        String [] accountDetails = accountName.split("\\[");
                        accountName = accountDetails[0];
                    }
                }

            } catch (Exception exption) {
                exption.printStackTrace();
                errorDetails=exption.getMessage();
                return false;
            }
            return true;
        }

        protected void onPreExecute() {
            acctNameSearchProgress.setVisibility(View.VISIBLE);
        }

        protected void onPostExecute(Boolean result) {
            // The spinner is hidden before the isAdded check, so it is cleared even when the
            // fragment has gone.
            acctNameSearchProgress.setVisibility(View.GONE);
            if (!isAdded()) return;
            // A successful call with no name still counts as success but shows the not-found label
            // in red and keeps Continue disabled.
            if (result) {
                tv_name_label.setVisibility(View.VISIBLE);
                if(accountName != null) {
                    tv_name_label.setText(accountName);
                    tv_name_label.setTextColor(getResources().getColor(R.color.colorDodgerBlue));
                    bt_continue.setEnabled(true);
                }
                else {
                    tv_name_label.setText(getString(R.string.label_account_not_found));
                    bt_continue.setEnabled(false);
                    tv_name_label.setTextColor(getResources().getColor(R.color.colorRed));
                }
            }
            else{
                showAlert(getContext(), "Error", errorDetails);
                bt_continue.setEnabled(false);
            }
        }
    }

    private class PostTransaction extends AsyncTask<String, Void, Boolean> {
        /**
         * These fields are read on the UI thread when the task is constructed, so the background
         * work uses values captured at that moment.
         */
        double amount=et_amount.getCleanDoubleValue();
        String errorDetails;
        String toAccountNumber=et_bank_account_number.getText().toString();
        String toAccountName =tv_name_label.getText().toString();
        protected Boolean doInBackground(String... args) {
            try {
                String narration = "Mobile Transfer:" + comments;
                AltefenService service = new AltefenService(altefenPref, restClient);
                // Debits the source first with a fee of 0.0, and credits only if the debit
                // succeeded. If the credit fails, the debit response's payload is parsed as the
                // log ID to reverse. Both failure paths throw, so their error details end up in
                // errorDetails.
                AltefenApiResponse response = service.DebitCustomer(fromAccountNumber, amount, 0.0, narration);
                if (response.isStatus()) {
                    AltefenApiResponse creditResponse = service.CreditCustomer(toAccountNumber, amount, 0.0, narration);
                    if (!creditResponse.isStatus()) {
                        // Undo the debit using the transaction log ID it returned
                        reverseTransaction(Integer.parseInt(response.getPayload()));
                        throw new Exception(creditResponse.getErrorDetails());
                    }
                } else {
                    throw new Exception(response.getErrorDetails());
                }

            } catch (Exception exption) {
                exption.printStackTrace();
                errorDetails=exption.getMessage();
                return false;
            }
            return true;
        }

        protected void onPreExecute() {
            showLoader(getString(R.string.label_processing));
        }

        protected void onPostExecute(Boolean result) {
            // If the fragment is gone, the loader is left for onDestroyView to dismiss.
            if (!isAdded()) return;
            hideLoader();
            if (result) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.label_transfer_ok)
                        .setPositiveButton("Generate Receipt", (dialog, id) -> {
                            // The receipt reuses the amount and names captured when the task was
                            // created.
                            generateReceipt(amount, toAccountNumber, toAccountName, fromAccountNumber, fromAccountName);
                            dialog.cancel();
                        }).setNegativeButton(R.string.label_close, (dialog, id) -> {
                            dialog.cancel();
                            returnToMainFragment();
                        }).show();
            }
            else if(!IsSessionExpired(errorDetails)) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.label_error))
                        .setMessage(errorDetails)
                        .setPositiveButton(R.string.label_ok, (dialog, id) -> {
                            dialog.cancel();
                        })
                        .show();
            }
        }
    }

    /**
     * Builds an intra-bank receipt stamped with the current time, using the app_name_mfb string as
     * the bank name and the narration in comments. It opens the receipt viewer with request code
     * 122; any exception is only logged, and the user stays on the success screen.
     */
    private void generateReceipt(double amount, String toAccountNumber, String toAccountName, String fromAccountNumber, String fromAccountName) {
            try {
                TransactionReceiptBean receiptBean = new TransactionReceiptBean(Calendar.getInstance().getTime(),
                        amount, //Amount
                        fromAccountNumber, //From_AccountNumber
                        fromAccountName, //From_AccountName
                        toAccountNumber, //To_AccountNumber
                        toAccountName, //To_AccountName
                        getString(R.string.app_name_mfb), //To_BankName
                        comments,
                        altefenPref.getClientSetting().getCustomerCareEmail(),
                        altefenPref.getClientSetting().getCustomerCareLine(),
                        getString(R.string.app_name_mfb),
                        TransactionReceiptType.IntraBank
                );
                Bundle bundle = new Bundle();
                bundle.putSerializable("transactionObject", receiptBean);
                Intent intent = new Intent(getActivity(), ReceiptViewerActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 122);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any result from the receipt viewer, including a back press, returns the user to the main
        // screen.
        if(requestCode == 122) {
            returnToMainFragment();
        }
    }
}
