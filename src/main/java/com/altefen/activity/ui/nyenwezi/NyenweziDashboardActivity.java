/*
 * Shows the wallet dashboard screen. On creation it builds one REST client with a versioned user
 * agent and binds the header views. It then queues two background tasks: one fetches the
 * customer's accounts and fills the header, the other stores the Nyenwezi settings in the public
 * `settings` field. The frame starts with the dashboard fragment, and the fund-account button
 * swaps in the fund-wallet fragment. ReloadWallet re-runs only the customer fetch. Failed tasks
 * show an alert unless IsSessionExpired recognises the error message.
 */
package com.altefen.activity.ui.nyenwezi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.andexert.library.RippleView;
import com.altefen.R;
import com.altefen.bean.BasicCustomerInfo;
import com.altefen.bean.CustomerAccountInfo;
import com.altefen.bean.nyenwezi.NyenweziSettings;
import com.altefen.fragment.Nyenwezi.FundWalletFragment;
import com.altefen.fragment.Nyenwezi.NyenweziDashboardFragment;
import com.altefen.fragment.AltefenPref;
import com.altefen.rest.RestServiceClient;
import com.altefen.services.NyenweziService;
import com.altefen.services.AltefenService;
import com.altefen.tools.Common;
import com.altefen.tools.Utils;

public class NyenweziDashboardActivity extends BaseNyenweziDrawerActivity {

    /**
     * Shared by both background tasks and created before either starts.
     */
    public RestServiceClient restClient = null;
    /**
     * Stays null until LoadSettings succeeds, and keeps its old value if the settings call throws.
     */
    public NyenweziSettings settings;
    private AltefenPref altefenPref;
    private TextView tv_account_number, tv_account_balance, tv_account_name, tv_username, tv_broker_number, bank_name;

    /**
     * CustomerInfo dismisses this dialog when a fetch ends if it is showing.
     */
    ProgressDialog progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        altefenPref = new AltefenPref(this);
        progress = new ProgressDialog(this);
        // Common.USER_AGENT is used as a format pattern, and the app version is filled into it.
        String userAgent = String.format(Common.USER_AGENT, Utils.getAppVersion(this));
        restClient = new RestServiceClient(userAgent);

        setContentView(R.layout.activity_nyenwezi_dashboard);
        // Drawer setup follows setContentView so the inflated layout is in place, and
        // R.id.lnk_home marks this screen's drawer entry.
        super.onCreateDrawer(this, R.id.lnk_home, altefenPref);

        bank_name = (TextView) findViewById(R.id.bank_name);
        bank_name.setText(altefenPref.getBankName());
        tv_account_balance = (TextView) findViewById(R.id.tv_account_balance);
        tv_account_number = (TextView) findViewById(R.id.tv_account_number);
        tv_account_name = (TextView) findViewById(R.id.tv_account_name);
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_broker_number = (TextView) findViewById(R.id.tv_broker_number);

        RippleView fundAccount = (RippleView) this.findViewById(R.id.rv_fund_account);
        // The fund-wallet fragment replaces the frame content and is added to the back stack, so
        // Back returns to the dashboard fragment.
        fundAccount.setOnClickListener(v -> {
            FundWalletFragment fragment = FundWalletFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        });

        // With AsyncTask's default serial executor, the settings load starts only after the
        // customer fetch finishes.
        new CustomerInfo().execute();
        new LoadSettings().execute();

        // Commits without a back-stack entry, so the dashboard fragment is the frame's base
        // content.
        NyenweziDashboardFragment fragment = NyenweziDashboardFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame, fragment);
        transaction.commit();
    }


    /**
     * Each call queues a new fetch, and the header views are rewritten when it completes.
     */
    public void ReloadWallet() {
        new CustomerInfo().execute();
    }


    /**
     * Fetches basic customer info on a worker thread, then caches it and fills the header on the
     * main thread.
     */
    private class CustomerInfo extends AsyncTask<String, Void, Boolean> {
        BasicCustomerInfo response;
        String errorMessage;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {

                AltefenService altefenService = new AltefenService(altefenPref, restClient);
                response = altefenService.GetCustomerBasicInfo(null);

            } catch (Exception e) {
                errorMessage = e.getMessage();
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            if (progress.isShowing())
                progress.dismiss();
            if (result) {
                // Cached in preferences before the views are filled.
                altefenPref.setBasicCustomerInfo(response);

                // Pick the wallet account opened with the sign-up offering
                CustomerAccountInfo account = new CustomerAccountInfo();
                for (CustomerAccountInfo accountInfo : response.getAccounts()) {
                    if (accountInfo.getOfferingId() == altefenPref.getClientSetting().getSignUpOfferring()) {
                        account = accountInfo;
                        break;
                    }
                }

                tv_account_balance.setText(Utils.formatCurrency(account.getBalance(), Common.CURRENCY_NGR));
                tv_account_number.setText(account.getAccountNumber());
                tv_account_name.setText(getString(R.string.label_wallet_account));
                tv_username.setText(altefenPref.getLoginName());
                // The person ID is padded with zeros to six characters, e.g. 42 becomes "000042".
                tv_broker_number.setText(Utils.padLeftZeros(String.valueOf(altefenPref.getPersonID()), 6));
            } else {
                // An error that IsSessionExpired recognises gets no alert here.
                if (!IsSessionExpired(errorMessage))
                    showAlert(getString(R.string.label_error), errorMessage);

            }
        }
    }


    /**
     * Loads settings into the activity's `settings` field. Only failure needs UI work.
     */
    private class LoadSettings extends AsyncTask<String, Void, Boolean> {
        String errorMessage;
        BasicCustomerInfo response;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                NyenweziService nyenweziService = new NyenweziService(altefenPref, restClient);
                settings = nyenweziService.GetSetting();

            } catch (Exception e) {
                errorMessage = e.getMessage();
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            if (!result) {
                if (!IsSessionExpired(errorMessage))
                    showAlert(getString(R.string.label_error), errorMessage);
            }
        }
    }


    /**
     * The dialog cannot be cancelled by Back or by tapping outside it, so only the OK button
     * closes it.
     */
    public void showAlert(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.label_ok, (dialog, id) -> {
                    dialog.cancel();
                })
                .setCancelable(false)
                .show();
    }


}
