/*
 * Final step of an own-account transfer. It shows the source and destination accounts passed in
 * through newInstance. On a confirmed submit it runs PostTransaction, which debits the source and
 * then credits the destination on a background thread. If the credit fails, the debit is undone
 * through ReverseTransaction before the error is reported. The ProgressDialog built in
 * onCreateView stays up for the whole post and is closed in onPostExecute, or in onDestroyView if
 * the view goes first. A successful transfer starts the dashboard activity and finishes the
 * current one.
 */
package com.altefen.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.altefen.R;
import com.altefen.activity.IbankDashboardActivity;
import com.altefen.bean.MyAccountBean;
import com.altefen.bean.AltefenApiResponse;
import com.altefen.controls.CurrencyEditText;
import com.altefen.services.AltefenService;
import com.altefen.tools.Utils;

import java.util.ArrayList;

public class TransferOwnFinalFragment extends BaseFragment {

    private AltefenPref altefenPref;
    private EditText tv_from_value;
    private EditText tv_to_value;
    private Button bt_submit;
    private CurrencyEditText et_amount;
    private EditText et_remark;
    private ArrayList<MyAccountBean> lstAccountBean;
    private String toAccountNumber;
    private Double toAccountBalance;
    private String toAccountName;
    private String fromAccountNumber;
    private Double fromAccountBalance;
    private String fromAccountName;
    ProgressDialog progress;

    public TransferOwnFinalFragment() {
    }

    /**
     * The keys must match the ones read in onCreateView exactly. A fragment made with the bare
     * constructor has no arguments, so its labels stay empty and its account fields stay null.
     */
    public static TransferOwnFinalFragment newInstance(String fromAccName, double fromAccBal, String fromAccNum, double toAccBal, String toAccName, String toAccNum) {
        TransferOwnFinalFragment transferOwnFinalFrg = new TransferOwnFinalFragment();
        Bundle args = new Bundle();
        args.putString("fromAccountName", fromAccName);
        args.putString("toAccountName", toAccName);
        args.putString("toAccountNumber", toAccNum);
        args.putDouble("toAccountBalance", toAccBal);
        args.putDouble("fromAccountBalance", fromAccBal);
        args.putString("fromAccountNumber", fromAccNum);
        transferOwnFinalFrg.setArguments(args);
        return transferOwnFinalFrg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.transfer_own_trans_fragment, container, false);
        altefenPref = new AltefenPref(getActivity());

        changeTitle(R.string.label_transfers_funds);

        // The user cannot cancel the dialog, so hideLoader is the only way it closes. It is
        // created once per view and reused by each PostTransaction.
        progress = new ProgressDialog(getContext());
        progress.setCancelable(false);

        initRestClient();

        tv_to_value = (EditText) v.findViewById(R.id.et_to_value);
        tv_from_value = (EditText) v.findViewById(R.id.et_from_value);
        bt_submit = (Button) v.findViewById(R.id.bt_submit);
        et_amount = (CurrencyEditText) v.findViewById(R.id.et_amount);
        et_remark = (EditText) v.findViewById(R.id.et_remark);

        if (getArguments() != null) {
            fromAccountNumber = getArguments().getString("fromAccountNumber");
            fromAccountBalance = getArguments().getDouble("fromAccountBalance");
            fromAccountName = getArguments().getString("fromAccountName");
            toAccountNumber = getArguments().getString("toAccountNumber");
            toAccountBalance = getArguments().getDouble("toAccountBalance");
            toAccountName = getArguments().getString("toAccountName");
            // Each label shows name, number and balance on separate lines. For example, name
            // Savings, number 0123 and balance 1500.0 give Savings, then (0123), then (1500.0).
            // The balance is printed through Double's default string form, with no currency
            // formatting.
            String fromAccountDetails = fromAccountName + "\n(" + fromAccountNumber + ")\n(" + fromAccountBalance + ")";
            String toAccountDetails = toAccountName + "\n(" + toAccountNumber + ")\n(" + toAccountBalance + ")";
            tv_to_value.setText(toAccountDetails);
            tv_from_value.setText(fromAccountDetails);
        }
        bt_submit.setOnClickListener(v1 -> {
            // Without internet the click does nothing and shows no message. Otherwise the transfer
            // starts only from the dialog's positive button, and the negative button just closes
            // the dialog.
            if (Utils.haveInternet(getActivity())) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("Confirm Transaction")
                        .setMessage("Are you sure you want to continue?")
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> new PostTransaction().execute())
                        .setNegativeButton(android.R.string.no, (dialog, which) -> {
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }

        });
        return v;
    }

    private void showLoader(String message) {
        progress.setMessage(message);
        progress.show();
    }

    private void hideLoader() {
        if (progress.isShowing()) {
            progress.dismiss();
        }
    }

    /**
     * A transfer still posting when the view goes (e.g. the device rotates) no longer reaches this
     * fragment's loader, so it is closed here, before its window goes with the activity.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideLoader();
    }

    private void reverseTransaction(int transactionID) {
        // Starts a separate task to undo a debit, identified by the transaction ID that the debit
        // response returned. The task is not awaited, so PostTransaction reports the credit error
        // without knowing whether the reversal succeeded.
        new ReverseTransaction(restClient, altefenPref, transactionID).execute();
    }

    private void returnToMainFragment(){
        // Starts a fresh dashboard and finishes the host activity, so the back button does not
        // lead back into the completed transfer.
        startActivity(new Intent(getActivity(), IbankDashboardActivity.class));
        getActivity().finish();
    }

    /**
     * Amount and remark are read when the task object is built, on the main thread inside the
     * dialog click. doInBackground therefore uses the values as they were at confirmation and
     * never touches the views.
     */
    private class PostTransaction extends AsyncTask<String, Void, Boolean> {
        String errorDetails;
        double amount = et_amount.getCleanDoubleValue();
        String comments = et_remark.getText().toString();


        @Override
        protected Boolean doInBackground(String... strings) {

            AltefenApiResponse response;
            // Every failure ends as a false result, with the exception's message kept in
            // errorDetails for onPostExecute. This covers a false status turned into an exception
            // here and any exception thrown by the service.
            try {
                AltefenService apiClient = new AltefenService(altefenPref, restClient);

                // Debit Customer from source account
                response = apiClient.DebitCustomer(fromAccountNumber, amount, 0.0, comments);
                // A failed debit stops before any credit is attempted, so this path needs no
                // reversal.
                if (!response.isStatus()) {
                    throw new Exception(response.getErrorDetails());
                }

                // Credit Customer to destination account; reverse the debit on failure
                AltefenApiResponse creditResponse = apiClient.CreditCustomer(toAccountNumber, amount, 0.0, comments);
                if (!creditResponse.isStatus()) {
                    // The debit's payload is parsed as the integer transaction ID. If it is not a
                    // number, the parse throws, and its message, not the credit error, becomes
                    // errorDetails.
                    reverseTransaction(Integer.parseInt(response.getPayload()));
                    throw new Exception(creditResponse.getErrorDetails());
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
            showLoader(getString(R.string.label_processing));
        }

        @Override
        protected void onPostExecute(Boolean status) {
            if (!isAdded()) {
                // This fragment is not attached to any activity
                return;
            }
            // A detached fragment's loader was closed in onDestroyView. The dialogs below need
            // getActivity().
            hideLoader();
            // On success the dashboard opens only from the dialog's OK button, so the user must
            // acknowledge the transfer before leaving.
            if (status) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.label_transfer_ok)
                        .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                            dialog.cancel();
                            returnToMainFragment();
                        })
                        .show();
            } else {
                // When IsSessionExpired returns true, no error dialog is shown here.
                if (!IsSessionExpired(errorDetails)) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.label_error))
                            .setMessage(errorDetails)
                            .setPositiveButton(R.string.label_ok, (dialog, which) -> dialog.cancel())
                            .show();
                }
            }
        }
    }
}
