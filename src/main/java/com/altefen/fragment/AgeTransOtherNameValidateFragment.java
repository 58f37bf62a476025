/*
 * Checks a 10-digit destination account number as the user types it and then opens the matching
 * transfer screen. The text watcher disables Continue and hides the name on every edit. When the
 * field holds exactly 10 characters, it stores the number in accountNumber_ and starts
 * GetAccountName. That task fetches the account name and balance, the basic customer info and,
 * when NIP PIN is on, a NIBSS customer record. The result is shown only if the field still holds
 * the number that was looked up. Continue passes number, name and balance in a Bundle to one of
 * three fragments, chosen by the "forOtherBank" argument and the NIBSS client setting.
 */
package com.altefen.fragment;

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

import androidx.fragment.app.FragmentTransaction;

import com.google.gson.reflect.TypeToken;
import com.altefen.R;
import com.altefen.bean.AccountSearchApiInfo;
import com.altefen.bean.BasicCustomerInfo;
import com.altefen.bean.NibssCustomer;
import com.altefen.fragment.Nibss.NibssTransferToOtherBanksFragment;
import com.altefen.services.AltefenService;
import com.altefen.tools.Common;
import com.altefen.tools.Utils;

import java.io.InputStream;
import java.lang.reflect.Type;

public class AgeTransOtherNameValidateFragment extends BaseFragment {

    private EditText et_bank_account;
    private TextView tv_account_name;
    private Button bt_continue;

    /**
     * Starts as true and is overwritten from the "forOtherBank" argument whenever arguments exist;
     * Bundle.getBoolean yields false if that key is missing.
     */
    private boolean isForOtherBankTransaction = true;
    /**
     * Set by the text watcher (number) and by a successful lookup (name, balance), then read when
     * Continue is clicked.
     */
    private String accountNumber_, accountName_;
    private double accountBalance_;

    private AltefenPref altefenPref;
    ProgressBar progress, pb_icon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.agency_other_bank_name_fragment, container, false);

        initRestClient();
        altefenPref = new AltefenPref(getActivity());
        progress = view.findViewById(R.id.progress);
        et_bank_account = view.findViewById(R.id.et_bank_account_number);
        tv_account_name = view.findViewById(R.id.tv_account_name);

        bt_continue = view.findViewById(R.id.bt_continue);

        // Routing: other bank with the NIBSS client setting goes to
        // NibssTransferToOtherBanksFragment, other bank without it goes to
        // TransferOtherBanksFragment, and same bank goes to TransferOtherCustomerFragment.
        bt_continue.setOnClickListener((View v) -> {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

            Bundle args = new Bundle();
            args.putString("AccountNumber", accountNumber_);
            args.putString("AccountName", accountName_);
            args.putDouble("AccountBalance", accountBalance_);

            if (isForOtherBankTransaction)
                if (altefenPref.getClientSetting().getUseNIBSSClient()) {
                    NibssTransferToOtherBanksFragment transferToOtherBanksFragment = new NibssTransferToOtherBanksFragment();
                    transferToOtherBanksFragment.setArguments(args);
                    ft.replace(R.id.frame, transferToOtherBanksFragment);
                } else {
                    TransferOtherBanksFragment transferToOtherBanksFragment = new TransferOtherBanksFragment();
                    transferToOtherBanksFragment.setArguments(args);
                    ft.replace(R.id.frame, transferToOtherBanksFragment);
                }
            else {
                TransferOtherCustomerFragment transferToOtherCustomerFragment = new TransferOtherCustomerFragment();
                transferToOtherCustomerFragment.setArguments(args);
                ft.replace(R.id.frame, transferToOtherCustomerFragment);
            }
            // Adding the transaction to the back stack lets Back return to this screen.
            ft.addToBackStack(null);
            ft.commit();
        });

        et_bank_account.addTextChangedListener(new MyTextWatcher());

        if (getArguments() != null) {
            isForOtherBankTransaction = getArguments().getBoolean("forOtherBank");
        }

        return view;
    }

    /**
     * Runs the lookup for the number captured when the task is constructed; execute() is called
     * with no arguments and params is not read.
     */
    private class GetAccountName extends AsyncTask<String, Void, Boolean> {
        BasicCustomerInfo info;
        String _errorDetails;
        /**
         * Captured at construction, right after afterTextChanged stores it, so onPostExecute can
         * compare it with the field's current text.
         */
        String accountNumber = accountNumber_;
        String accountName = null;
        AccountSearchApiInfo acctValResult;
        /**
         * A default instance, so onPostExecute can read getCustomerId even when the NIBSS request
         * is skipped.
         */
        NibssCustomer nibssCustomer = new NibssCustomer();

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String authorizationKey = "Altefen:" + altefenPref.getSessionID();
                String strUrl = altefenPref.getClientSetting().getApiURL() + Common.urlValidateAccountNumber + accountNumber;
                InputStream response = restClient.getCommon(strUrl, authorizationKey);
                // strUrl is reused here to hold the JSON payload extracted from the response
                // stream.
                strUrl = Utils.getAltefenApiPayload(response);

                Type responseType = new TypeToken<AccountSearchApiInfo>() {
                }.getType();

                acctValResult = Utils.getApiJsonObject(strUrl, responseType);

                accountName = acctValResult.getAccountName();
                // Drop any bracketed suffix from the returned account name
                if (accountName.indexOf('[') > 0) {
                    // Splitting on '[' keeps the text before the bracket, including any trailing
                    // space. For example, "ADA OBI [SAV]" becomes "ADA OBI ". Because the check is
                    // index > 0, a name that starts with '[' is kept whole.
                    String[] tempAcoountName = accountName.split("\\[");
                    accountName = tempAcoountName[0];
                }

                // The balance is written to the fragment field from the background thread.
                accountBalance_ = acctValResult.getAccountBalance();

                info = new AltefenService(altefenPref, restClient).GetCustomerBasicInfo(accountNumber);

                if (altefenPref.getUseNipPIN()) {
                    // The customer id from the basic info fills the Common.urlGetNibssCustomer
                    // format.
                    strUrl = altefenPref.getClientSetting().getNibssClientApiURL() + String.format(Common.urlGetNibssCustomer, info.getCustomerId());
                    response = restClient.getCommon(strUrl, authorizationKey);
                    strUrl = Utils.getNibssApiPayload(response);
                    responseType = new TypeToken<NibssCustomer>() {
                    }.getType();
                    nibssCustomer = Utils.getApiJsonObject(strUrl, responseType);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                _errorDetails = ex.getMessage();
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            progress.setVisibility(View.VISIBLE);
            bt_continue.setAlpha((float) 0.3);
            bt_continue.setEnabled(false);
            tv_account_name.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The isAdded guard keeps getString, getContext and the preference writes from running
            // on a detached fragment.
            if (isAdded()) {
                progress.setVisibility(View.GONE);
                // A result for a number no longer in the field is ignored.
                if (!accountNumber.equals(et_bank_account.getText().toString()))
                    return;
                if (result) {
                    // Basic info is saved even when the name is null. Continue is enabled only
                    // when a name came back.
                    altefenPref.setBasicCustomerInfo(info);
                    tv_account_name.setVisibility(View.VISIBLE);
                    if (accountName != null) {
                        tv_account_name.setText(accountName);
                        bt_continue.setEnabled(true);
                        bt_continue.setAlpha(1);
                        accountName_ = accountName;
                    } else {
                        tv_account_name.setText(getString(R.string.label_account_not_found));
                    }
                    // A customer id above 0 means a NIBSS record was loaded; the default object
                    // leaves the PIN flag false.
                    if (nibssCustomer.getCustomerId() > 0) {
                        altefenPref.setCustomerHasPin(true);
                        altefenPref.setCustomerHasTemporyPin(nibssCustomer.isTemporaryPin());
                    } else
                        altefenPref.setCustomerHasPin(false);
                } else {
                    // Errors for which IsSessionExpired returns true get no alert here.
                    if (!IsSessionExpired(_errorDetails)) {
                        showAlert(getContext(), getString(R.string.label_error), _errorDetails);
                    }
                }
            }
        }
    }

    private class MyTextWatcher implements TextWatcher {

        public MyTextWatcher() {
        }

        /**
         * Every edit invalidates the previous lookup until a new one succeeds.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.i("OnTextChanged: ", s.toString());
            bt_continue.setAlpha((float) 0.3);
            bt_continue.setEnabled(false);
            tv_account_name.setVisibility(View.GONE);
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void afterTextChanged(Editable s) {
            String accountNumber = s.toString();

            // Only a length of exactly 10 triggers a lookup; 9 or 11 characters leave the name
            // hidden and Continue disabled. Without internet nothing happens.
            if (accountNumber.length() == 10) {
                hideSoftKeyboard();

                accountNumber_ = accountNumber;
                if (Utils.haveInternet(getActivity())) {
                    new GetAccountName().execute();
                }
            }
        }
    }
}
