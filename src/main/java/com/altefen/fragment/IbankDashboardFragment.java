/*
 * Drives the internet-banking dashboard. When its view is created, it starts two background tasks:
 * one asks the Nibss API whether the customer has a transaction PIN, and one loads the main
 * account's last 15 days of transactions into the list. The PIN check records its answer in
 * AltefenPref and sends a user with a temporary PIN to ChangeTransPinActivity. isResumed separates
 * the first resume from later ones: returning from another screen makes the host activity reload
 * customer info, and the transaction task then skips its progress bar.
 */
package com.altefen.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.altefen.R;
import com.altefen.activity.ChangeTransPinActivity;
import com.altefen.activity.IbankDashboardActivity;
import com.altefen.adapter.TransactionHistoryAdapter;
import com.altefen.bean.MyAccountBean;
import com.altefen.bean.NibssCustomer;
import com.altefen.bean.TransactionHistoryBean;
import com.altefen.services.AltefenService;
import com.altefen.tools.Common;
import com.altefen.tools.Utils;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class IbankDashboardFragment extends BaseFragment {

    ListView transactionlist;
    ProgressBar progressBar;
    private AltefenPref altefenPref;
    /**
     * False until the first onResume; it is read by onResume and by
     * LoadLatestTransactions.onPreExecute.
     */
    boolean isResumed = false;

    public static IbankDashboardFragment newInstance() {
        return new IbankDashboardFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ibank_dashboard_fragment, container, false);

        altefenPref = new AltefenPref(getActivity());

        initRestClient();
        progressBar = root.findViewById(R.id.progressBar);

        transactionlist = root.findViewById(R.id.transactionlist);

        // Both tasks use execute(), which runs on AsyncTask's default serial executor. The
        // transaction load therefore starts after the PIN check's background work ends.
        new CheckTransactionPin().execute();
        new LoadLatestTransactions().execute();

        transactionlist.setOnItemClickListener((listView, view, i, l) -> {
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Skipped on the first resume, which follows view creation, where the tasks already load
        // the data; later resumes mean a return from another screen.
        if(isResumed) {
            // If we are here due to return back to this activity from another
            // activity e.g. fund transfer, we reload the account and balance info
            IbankDashboardActivity activity = (IbankDashboardActivity)getActivity();
            activity.ReloadCustomerInfo();
        }

        isResumed = true; // This is to know that we have at least once resumed.
    }

    // Called when the fragment attaches to the context
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    // Called when the fragment detaches from the context
    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Reads the customer's Nibss record to learn whether a transaction PIN exists and whether it
     * is temporary.
     */
    private class CheckTransactionPin extends AsyncTask<String, Void, Boolean> {
        NibssCustomer nibssCustomer;
        String errorDetails;

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                String sessionID = "Altefen:" + altefenPref.getSessionID();
                String base_uri = altefenPref.getClientSetting().getNibssClientApiURL();
                // Common.urlGetNibssCustomer is a format string filled with the customer id and
                // appended to the Nibss base URL. That base is a different setting from the
                // getApiURL used for transactions, and its payload is unpacked with
                // getNibssApiPayload.
                String uriToCall = base_uri + String.format(Common.urlGetNibssCustomer, altefenPref.getCustomerID());

                InputStream result = restClient.getCommon(uriToCall, sessionID);
                String jsonResult = Utils.getNibssApiPayload(result); // Extracts the payload from the response

                Gson gson = new Gson();
                java.lang.reflect.Type type = new TypeToken<NibssCustomer>() {
                }.getType();
                nibssCustomer = gson.fromJson(jsonResult, type);
            } catch (Exception e) {
                e.printStackTrace();
                errorDetails = e.getMessage();
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * On failure nothing is shown, and the stored PIN flags keep their earlier values.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            if(isAdded()) {
                if (success) {
                    // An id of zero or less counts as not registered: setCustomerHasPin(false)
                    // runs below and the temporary-PIN flag is left as it was.
                    if(nibssCustomer.getCustomerId() > 0) { // Customer is registered with Nibss IBANK
                        altefenPref.setCustomerHasPin(true);
                        altefenPref.setCustomerHasTemporyPin(nibssCustomer.isTemporaryPin());
                        if(nibssCustomer.isTemporaryPin()){ // We need to force the user to change their transaction PIN whenever
                            // they have a temporary PIN
                            Bundle args = new Bundle();
                            args.putInt("customerId", nibssCustomer.getCustomerId());
                            args.putBoolean("isTemporaryPin", true);

                            Intent changeTransPIN = new Intent(getActivity(), ChangeTransPinActivity.class);
                            changeTransPIN.putExtras(args);
                            // Request code 123 identifies this launch when the PIN screen returns
                            // its result.
                            startActivityForResult(changeTransPIN, 123);
                        }
                    }
                    else {
                        altefenPref.setCustomerHasPin(false);
                    }
                }

            }


        }
    }

    /**
     * Loads the main account's transactions from 15 days ago up to now into the list.
     */
    private class LoadLatestTransactions extends AsyncTask<String, Void, Boolean> {

        ArrayList<TransactionHistoryBean> transactions;
        String startDateStr;
        String endDateStr;
        String errorDetails;

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                String sessionID = "Altefen:" + altefenPref.getSessionID();

                // Right after a login no main account is stored yet: it is the first of the list.
                MyAccountBean mainAccount = altefenPref.getMyMainAccount() != null ? altefenPref.getMyMainAccount()
                        : new AltefenService(altefenPref, restClient).GetMyAccounts(false).get(0);
                // The range strings come from onPreExecute, which AsyncTask runs on the UI thread
                // before doInBackground, so they are set by now. An empty account list makes
                // get(0) above throw IndexOutOfBoundsException, which the catch turns into a
                // failed run.
                String uriToCall = altefenPref.getClientSetting().getApiURL() +
                        String.format(Common.urlTransactionHistoryByAccountId, mainAccount.getObjectID(), startDateStr, endDateStr);

                InputStream result = restClient.getCommon(uriToCall, sessionID);
                String jsonResult = Utils.getAltefenApiPayload(result); // Extracts the payload from the response

                Gson gson = new Gson();
                java.lang.reflect.Type type = new TypeToken<List<TransactionHistoryBean>>() {
                }.getType();
                transactions = gson.fromJson(jsonResult, type);
            } catch (Exception e) {
                e.printStackTrace();
                errorDetails = e.getMessage();
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            // Setting up our date range
            Calendar fifteenDaysAgo = Calendar.getInstance();
            fifteenDaysAgo.add(Calendar.DAY_OF_YEAR, -15); // Go back 15 days
            SimpleDateFormat sdf = new SimpleDateFormat(Common.SERVER_DATE_FORMAT, Locale.US);
            startDateStr = sdf.format(fifteenDaysAgo.getTime());

            //Now
            endDateStr = sdf.format(new Date());

            // isResumed is true only if the view is built again after an earlier resume; in that
            // case the list loads without the progress bar.
            if(!isResumed) // We are here for the first time
                progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // A detached fragment has no activity for the adapter or the dialog, so both are
            // skipped.
            if(isAdded()) {
                progressBar.setVisibility(View.GONE);
                if (success) {
                    TransactionHistoryAdapter adapter = new TransactionHistoryAdapter(getActivity(), transactions);
                    transactionlist.setAdapter(adapter);
                } else {
                    // The dialog appears only when IsSessionExpired returns false for the message.
                    if(!IsSessionExpired(errorDetails)) {
                        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.label_error)).setMessage(errorDetails).setPositiveButton(R.string.label_ok, (dialog, which) -> {
                            dialog.cancel();
                        }).show();
                    }
                }
            }
        }
    }
}
