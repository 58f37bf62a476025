/*
 * Runs an agent-assisted cash withdrawal screen. Typing an account number of ten or more
 * characters starts a background lookup that shows the holder's name and loads their customer
 * record. The agent then generates a numeric token, which is stored in AltefenPref and sent by SMS
 * to that customer's phone. Continue checks the amount and the typed token, asks for confirmation,
 * and posts a debit transaction in the background. The flag isAccountNumberValid, selectedCustomer
 * and the stored current token are shared by these steps, and any edit to the account number
 * resets all of them.
 */
package com.altefen.fragment;

import android.app.AlertDialog;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.altefen.Interface.OnTaskCompleted;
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

public class AgentWithdrawalFragment extends BaseFragment implements OnTaskCompleted {
    /**
     * Set to true only by a successful ValidateAccountNumber whose account number still matches
     * the field; every keystroke in the account field sets it back to false. Continue is ignored
     * while it is false.
     */
    private boolean isAccountNumberValid = false;
    private EditText et_bank_account_number;
    private EditText et_narration;
    private CurrencyEditText et_amount;
    private TextView tv_name_label, tv_amount_label;
    private ClientSetting settings;
    private ProgressDialog progressDialog;
    private AltefenPref altefenPref;
    /**
     * Starts as an empty record and is replaced on the background thread by the lookup result. Its
     * phone receives the token SMS, and its accounts supply the AccountId that is debited.
     */
    private BasicCustomerInfo selectedCustomer;
    private Button bt_continue, bt_refresh_token, bt_generate_token;
    private EditText et_token;
    private RelativeLayout ll_gen_token;
    private LinearLayout ll_send_token;
    private ProgressBar tokenProgress, acctNameSearchProgress;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.agent_withdrawal_fragment,
                container, false);

        initRestClient();
        selectedCustomer = new BasicCustomerInfo();
        altefenPref = new AltefenPref(getActivity());
        // The settings are read once here; DebitCustomer later uses them to decide whether to
        // offer receipt printing.
        settings = altefenPref.getClientSetting();
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        acctNameSearchProgress = (ProgressBar) rootView.findViewById(R.id.acctNameSearchProgress);
        tokenProgress = (ProgressBar) rootView.findViewById(R.id.tokenProgress);
        et_amount = (CurrencyEditText) rootView.findViewById(R.id.et_amount);
        et_narration = (EditText) rootView.findViewById(R.id.et_narration);
        et_bank_account_number = (EditText) rootView.findViewById(R.id.et_bank_account_number);
        et_token = (EditText) rootView.findViewById(R.id.et_token);
        tv_name_label = (TextView) rootView.findViewById(R.id.tv_name_label);
        tv_amount_label = (TextView) rootView.findViewById(R.id.tv_amount_label);
        ll_gen_token = (RelativeLayout) rootView.findViewById(R.id.ll_gen_token);
        ll_send_token = (LinearLayout) rootView.findViewById(R.id.ll_send_token);
        bt_continue = (Button) rootView.findViewById(R.id.bt_continue);
        // The order of checks is internet, then a validated account with an amount above zero,
        // then the token. Only a token mismatch shows a message; the earlier checks end the click
        // without feedback.
        bt_continue.setOnClickListener(arg0 -> {
            if (Utils.haveInternet(getActivity())) {
                if (isAccountNumberValid && et_amount.getCleanDoubleValue() > 0) {
                    if (isTokenValid()) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                        alert.setTitle("Confirm Transaction");
                        alert.setMessage("Are you sure you want to continue?");
                        // The DebitCustomer field initialisers run here, when Yes is tapped, so
                        // amount, narration and account number are captured at that moment.
                        alert.setPositiveButton(android.R.string.yes, (dialog, which) -> new DebitCustomer().execute());
                        alert.setNegativeButton(android.R.string.no, (dialog, which) -> {
                            // NO FURTHER ACTION. THIS WILL END PROCESS
                        });
                        alert.setIcon(android.R.drawable.ic_dialog_alert);
                        alert.show();
                    }
                    else
                        showLongToast("Invalid token.");
                }
            }
        });
        bt_generate_token = (Button) rootView.findViewById(R.id.bt_generate_token);
        bt_generate_token.setOnClickListener(arg0 -> GenerateAndSendToken());
        bt_refresh_token = (Button) rootView.findViewById(R.id.bt_refresh_token);
        bt_refresh_token.setOnClickListener(arg0 -> GenerateAndSendToken());
        et_bank_account_number.addTextChangedListener(new MyTextWatcher());

        // The token generation section stays hidden until an account lookup starts, which calls
        // toggleTokenSection(false).
        ll_gen_token.setVisibility(View.GONE);
        changeTitle(R.string.label_transaction);
        return rootView;
    }

    /**
     * A stored token of 0 means no token is active, so nothing matches it. Otherwise the text must
     * equal the decimal form of the stored int: for a stored 4821, "4821" matches but "04821" does
     * not.
     */
    private boolean isTokenValid() {
        String token = Utils.getText(et_token);
        return altefenPref.getCurrentToken() != 0 && token.equals(altefenPref.getCurrentToken()+"");
    }

    /**
     * Disabled while an SMS is being sent, so that a second token cannot be requested mid-send;
     * 0.3 alpha dims the button.
     */
    private void toggleTokenRefreshButton(boolean enable) {
        if (enable) {
            bt_refresh_token.setEnabled(true);
            bt_refresh_token.setAlpha(1);
        }
        else {
            bt_refresh_token.setEnabled(false);
            bt_refresh_token.setAlpha(0.3f);
        }
    }

    /**
     * true shows the token entry section and hides the generate section; false does the reverse.
     */
    private void toggleTokenSection(boolean show) {
        if (show) {
            ll_gen_token.setVisibility(View.GONE);
            ll_send_token.setVisibility(View.VISIBLE);
        }
        else {
            ll_gen_token.setVisibility(View.VISIBLE);
            ll_send_token.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSMSTaskCompleted(Boolean result) {
        tokenProgress.setVisibility(View.GONE);
        toggleTokenRefreshButton(true);
        toggleTokenSection(true);
        if (result)
            showLongToast("Token sent.");
    }

    @Override
    public void onPINValidateTaskCompleted(Boolean result, String statusDescription) {

    }

    /**
     * The new token is saved before the phone is checked, so it replaces any earlier token even
     * when no SMS is sent. The phone must be non-empty and at least 6 characters long. The message
     * is label_token_sms filled with the app name and the token.
     */
    public void GenerateAndSendToken() {
        toggleTokenRefreshButton(false);
        if (Utils.haveInternet(getActivity())) {
            int sms_token = randomGenerator.generate();
            altefenPref.setCurrentToken(sms_token);
            String PIN_SMS = String.format(getString(R.string.label_token_sms), getString(R.string.app_name), sms_token);
            String phone = selectedCustomer.getPhone();

            if (!Utils.isNullOrEmpty(phone) && phone.length() >= 6) {
                tokenProgress.setVisibility(View.VISIBLE);
                new SMSNotification(this, restClient, altefenPref, phone, PIN_SMS).execute();
            }
            else {
                showAlert(getContext(), "", "Invalid phone number!");
            }
        }
        else {
            onSMSTaskCompleted(false);
        }
    }

    /**
     * Resets every field and all state by swapping in a fresh instance. This is not added to the
     * back stack.
     */
    public void refreshForm() {
        AgentWithdrawalFragment fragment = new AgentWithdrawalFragment();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Posts a withdrawal for the captured amount against the matching account of selectedCustomer.
     * It reports failure through errorMessage.
     */
    private class DebitCustomer extends AsyncTask<String, Void, Boolean> {

        Double amount = et_amount.getCleanDoubleValue();
        String comments = et_narration.getText().toString(), errorMessage, accountNumber = et_bank_account_number.getText().toString();
        int transactionId = 0;

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                JSONObject payload = new JSONObject();
                payload.put("amount", amount);
                payload.put("PaymentType", 1);
                payload.put("TransactionType", 2);
                payload.put("GlEntryType", 2);
                payload.put("comments", "Mobile:" + comments);

                // Get AccountId
                CustomerAccountInfo[] accts = selectedCustomer.getAccounts();
                // Stays 0 if no account number in selectedCustomer matches the typed one; that 0
                // is then sent as the AccountId.
                int accountId = 0;

                // If getAccounts returns null, the for-each throws a NullPointerException, which
                // the catch below turns into a failed result.
                for (CustomerAccountInfo a : accts) {
                    if (a.getAccountNumber().equals(accountNumber)) {
                        accountId = a.getAccountId();
                        break;
                    }
                }

                JSONObject targetAcct = new JSONObject();
                targetAcct.put("AccountId", accountId);
                payload.put("TargetAccount", targetAcct);
                JSONObject param = new JSONObject();
                // The server receives the transaction wrapped under a single "Transaction" key.
                param.put("Transaction", payload);
                AltefenService service = new AltefenService(altefenPref, restClient);
                AltefenApiResponse resp = service.PostGenericTransaction(param.toString());

                if (resp.isStatus()) {
                    // Clearing the stored token means the same token cannot approve a second
                    // withdrawal.
                    altefenPref.setCurrentToken(0);
                    // The payload must be an integer string. Otherwise the NumberFormatException
                    // is caught below and the task returns false.
                    transactionId = Integer.parseInt(resp.getPayload());
                }
                else {
                    throw new Exception(resp.getErrorDetails());
                }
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
        protected void onPostExecute(final Boolean success) {
            // The task can finish after the fragment is detached; in that case no UI is touched.
            if (isAdded()) {
                if (progressDialog.isShowing())
                    progressDialog.hide();

                boolean PrintReceipts = settings.getEnableReceiptPrinting();

                if (success) {
                    String traMessage = getString(R.string.label_withdrawal_ok);
                    if (PrintReceipts) {
                        traMessage += "\r\n\r\n" + getString(R.string.label_print_receipt_question);
                        new AlertDialog.Builder(getActivity())
                                .setMessage(traMessage)
                                .setPositiveButton(R.string.label_ok_print, (dialog, id) -> {
                                    dialog.cancel();
                                    // The form is replaced before printing starts. The print task
                                    // receives the transactionId value that was captured when this
                                    // task finished.
                                    refreshForm();
                                    new PrintTransaction(restClient, altefenPref, transactionId).execute();
                                })
                                .setNegativeButton(R.string.label_close, (dialog, id) -> {
                                    dialog.cancel();
                                    refreshForm();
                                })
                                .show();
                    } else
                        new AlertDialog.Builder(getActivity())
                                .setMessage(traMessage)
                                .setPositiveButton(R.string.label_ok, (dialog, id) -> {
                                    dialog.cancel();
                                    refreshForm();
                                })
                                .show();
                } else {
                    // When IsSessionExpired returns true, no error dialog is shown here.
                    if (!IsSessionExpired(errorMessage))
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.label_error))
                                .setMessage(errorMessage)
                                .setPositiveButton(R.string.label_ok, (dialog, id) -> dialog.cancel())
                                .show();
                }
            }
        }
    }

    /**
     * Checks an account number against the server, keeps the holder's name for display, and
     * replaces selectedCustomer with that customer's basic info.
     */
    private class ValidateAccountNumber extends AsyncTask<String, Void, Boolean> {
        AltefenService altefenService;
        String _accountNumber, accountName = null, errorDetails;

        public ValidateAccountNumber(String accountNumber) {
            _accountNumber = accountNumber;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                MyAccountBean accountBean = altefenService.ValidateAccount(_accountNumber);

                if (accountBean != null) {
                    accountName = accountBean.getCustomerName();
                    // The customer info is fetched with the account number that the server
                    // returned, not with the typed string.
                    selectedCustomer = altefenService.GetCustomerBasicInfo(accountBean.getAccountNumber());
                }
                else
                {
                    throw new Exception("Account not found.");
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorDetails = e.getMessage();
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            // The service is built on the UI thread before doInBackground uses it.
            altefenService = new AltefenService(altefenPref, restClient);
            acctNameSearchProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // The spinner is hidden for every result, stale or not.
            acctNameSearchProgress.setVisibility(View.GONE);
            // Results from older lookups are dropped. For example, if "0123456789" and then
            // "01234567890" are typed, the first task finishes with a different field value and
            // changes nothing.
            if (isAdded() && _accountNumber.equals(et_bank_account_number.getText().toString())) {

                if (success){
                    tv_name_label.setVisibility(View.VISIBLE);
                    tv_name_label.setText(accountName);
                    tv_name_label.setTextColor(getResources().getColor(R.color.colorDodgerBlue));
                    isAccountNumberValid = true;
                }
                else
                {
                    showAlert(getContext(), "Error", errorDetails);
                    isAccountNumberValid = false;
                }
            }
        }
    }

    private class MyTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {
            // Runs on every edit, before afterTextChanged, so the name, the validity flag and the
            // token are cleared before any new lookup.
            Log.i("OnTextChanged: ", arg0.toString());
            tv_name_label.setText("");
            tv_name_label.setVisibility(View.GONE);
            isAccountNumberValid = false;
            // Clearing the token forces a new token to be sent for whichever account is finally
            // entered.
            altefenPref.setCurrentToken(0);
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = s.toString().length();
            // Every edit that leaves ten or more characters starts another lookup, clears the
            // token field and shows the generate section again.
            if (length >= 10) {
                hideSoftKeyboard();
                String accountNumber = et_bank_account_number
                        .getText().toString();
                if(Utils.haveInternet(getActivity())) {
                    toggleTokenSection(false);
                    et_token.setText("");
                    new ValidateAccountNumber(accountNumber).execute();
                }
            }
        }
    }
}
