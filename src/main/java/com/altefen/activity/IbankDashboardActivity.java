/*
 * Dashboard screen. It shows the customer's main account straight away from the copy stored in
 * preferences, then refreshes customer info and the account list in a background task and shows
 * the first account returned as the main one. Tapping the account card opens DetailAccountActivity
 * for the account held in the card's tag, and the dashboard fragment fills R.id.frame. A failed
 * refresh shows either the base class's session-timeout dialog or a blocking error alert.
 */
package com.altefen.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.andexert.library.RippleView;
import com.altefen.R;
import com.altefen.bean.BasicCustomerInfo;
import com.altefen.bean.MyAccountBean;
import com.altefen.fragment.IbankDashboardFragment;
import com.altefen.fragment.AltefenPref;
import com.altefen.rest.RestServiceClient;
import com.altefen.services.AltefenService;
import com.altefen.tools.Common;
import com.altefen.tools.Utils;

import java.util.ArrayList;

public class IbankDashboardActivity extends IbankBaseDrawerActivity {
    ProgressDialog progress;
    private ArrayList<MyAccountBean> myAccountList;
    private RippleView rv_view_main_account_details;
    private TextView tv_account_Type;
    private TextView tv_account_number;
    private TextView tv_account_balance;
    private TextView bank_name;
    private AltefenPref altefenPref;

    //RestServiceClient
    public RestServiceClient restClient = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        altefenPref = new AltefenPref(this);
        progress = new ProgressDialog(this);
        // The user agent is Common.USER_AGENT formatted with the app version. This client is
        // shared by every refresh task.
        restClient = new RestServiceClient(String.format(Common.USER_AGENT, Utils.getAppVersion(this)));
        setContentView(R.layout.ibank_dashboard_activity);
        // The layout must be set first, because onCreateDrawer looks up the toolbar and drawer
        // views in it.
        super.onCreateDrawer(this, R.id.lnk_home, altefenPref);

        bank_name = findViewById(R.id.bank_name);
        bank_name.setText(altefenPref.getBankName());

        /////FOR CUST ACCT DETAILS
        tv_account_balance = findViewById(R.id.tv_account_balance);

        tv_account_number = findViewById(R.id.tv_account_number);
        tv_account_Type = findViewById(R.id.tv_account_Type);

        rv_view_main_account_details = findViewById(R.id.rv_view_main_account_details);

        rv_view_main_account_details.setOnClickListener(v -> {
            // The tag is only set by displayMainAccountInfo: before that (first login, refresh
            // not back yet or failed) there is no account to open.
            MyAccountBean myAccountBean = (MyAccountBean) v.getTag();
            if (myAccountBean == null) {
                return;
            }
            // The account's object ID is passed as a string extra together with its account type.
            String accountID = String.valueOf(myAccountBean.getObjectID());
            // Open the account details screen
            Bundle bundle = new Bundle();
            bundle.putString("objectID", accountID);
            bundle.putString("accountType", myAccountBean.getAccountType());
            Intent intent = new Intent(this, DetailAccountActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        });

        MyAccountBean mainAccount = altefenPref.getMyMainAccount();
        // With no stored main account the card stays empty, and its tag unset, until a refresh
        // succeeds.
        if (mainAccount != null) {
            displayMainAccountInfo(mainAccount);
        }

        // Runs even when a stored account was shown, so fresh server data replaces it on the card.
        new GetCustomerAccountInfo().execute();

        IbankDashboardFragment firstPageFragment = IbankDashboardFragment.newInstance();
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame, firstPageFragment);
        // The fragment is not put on the back stack, so back from the dashboard toggles the drawer
        // instead of removing it.
        fragmentTransaction.commit();
    }

    /**
     * Each call starts a new refresh task; calls are not merged.
     */
    public void ReloadCustomerInfo() {
        new GetCustomerAccountInfo().execute();

    }

    public void displayMainAccountInfo(MyAccountBean mainAccount) {

        // The card's click listener reads this tag, so details can only open once an account has
        // been set here.
        rv_view_main_account_details.setTag(mainAccount);
        // The balance is converted to Double and formatted with Common.CURRENCY_NGR.
        tv_account_balance.setText(Utils.formatCurrency(Double.valueOf(mainAccount.getAccountBalance()), Common.CURRENCY_NGR));
        tv_account_number.setText(mainAccount.getAccountNumber());
        tv_account_Type.setText(mainAccount.getAccountType());

    }

    //CLASS FOR CUST ACCT DETAILS
    private class GetCustomerAccountInfo extends AsyncTask<String, Void, Boolean> {
        AltefenService altefenService;
        String errorMessage;
        BasicCustomerInfo basicCustomerInfo;

        @Override
        protected Boolean doInBackground(String... params) {
            // This local copy shadows the field. The field is what onPostExecute reads, and it
            // stays null on success.
            String errorMessage = "";
            Boolean success = false;
            try {
                // Both calls must succeed. An exception from either leaves success false, so
                // nothing is stored even if the first call returned.
                basicCustomerInfo = altefenService.GetCustomerBasicInfo(null);
                myAccountList = altefenService.GetMyAccounts(false);
                success = true;
            } catch (Exception e) {
                errorMessage = e.getMessage();
                this.errorMessage = errorMessage;
                e.printStackTrace();
                success = false;
            }
            return success;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, building the service from the
            // activity's preferences and shared REST client.
            altefenService = new AltefenService(altefenPref, restClient);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The progress dialog is only dismissed here if something else has shown it.
            if (progress.isShowing()) {
                progress.dismiss();
            }
            if (success) {
                altefenPref.setBasicCustomerInfo(this.basicCustomerInfo);
                // The first account in the returned list becomes the main account, saved to
                // preferences for the next launch and shown on the card.
                altefenPref.setMainAccount(myAccountList.get(0));
                displayMainAccountInfo(myAccountList.get(0));
            } else {
                // A session-ended message gets the timeout dialog. Any other failure gets an error
                // alert with the exception message.
                if (!IsSessionExpired(this.errorMessage)) {
                    showAlert(getString(R.string.label_error), this.errorMessage);
                }
            }
        } //end onPostExecute
    }

    /**
     * The alert is not cancelable, so only OK closes it; it does not finish the screen.
     */
    public void showAlert(String title, String message) {
        new AlertDialog.Builder(IbankDashboardActivity.this).setTitle(title).setMessage(message).setPositiveButton(R.string.label_ok, (dialog, which) -> {

            dialog.cancel();

        }).setCancelable(false).show();
    }


}
