/*
 * Lets the customer move an amount from one of their other accounts into the wallet account.
 * onCreateView sorts the stored customer accounts into the wallet and the funding sources, and
 * fills the spinner with source labels in the same order as sourceAccounts, so a spinner position
 * indexes that list. A submit tap runs the annotation validator. On success, onValidationSucceeded
 * checks the amount and asks for confirmation, and only a yes starts ProcessTransactions, which
 * posts the transfer off the main thread. On success the fragment pops itself from the back stack.
 */
package com.altefen.fragment.Nyenwezi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.altefen.R;
import com.altefen.adapter.GenericSpinnerArrayAdapter;
import com.altefen.bean.AltefenApiResponse;
import com.altefen.bean.CustomerAccountInfo;
import com.altefen.controls.CurrencyEditText;
import com.altefen.fragment.AltefenPref;
import com.altefen.fragment.BaseFragment;
import com.altefen.services.AltefenService;
import com.altefen.tools.Common;
import com.altefen.tools.CurrencySymbols;
import com.altefen.tools.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves money from another of the customer's accounts into the wallet account (the one with the
 * sign-up offering): a debit of the source, then a credit of the wallet. NyenweziDashboardActivity
 * puts it on the back stack; popping it resumes the dashboard fragment, which reloads the wallet.
 */
public class FundWalletFragment extends BaseFragment implements Validator.ValidationListener {

    @NotEmpty
    private CurrencyEditText et_amount;
    private Spinner sp_source_account;
    /**
     * Built in onCreate with this fragment as its listener, so validate() calls back either
     * onValidationSucceeded or onValidationFailed.
     */
    private Validator validator;
    AltefenPref altefenPref;
    ProgressDialog progress;
    /**
     * Starts as an empty account so the views have an object to read; onCreateView replaces it
     * with the account on the sign-up offering, and if several match, the last one wins.
     */
    CustomerAccountInfo walletAccount = new CustomerAccountInfo();
    /**
     * Kept in the same order as the spinner labels, which lets onValidationSucceeded map the
     * selected position straight to an account.
     */
    ArrayList<CustomerAccountInfo> sourceAccounts = new ArrayList<>();

    public static FundWalletFragment newInstance() {
        return new FundWalletFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fund_wallet, container, false);
        // ProcessTransactions and the reversal it may start both use restClient, so this runs
        // before any submit is possible.
        initRestClient();
        altefenPref = new AltefenPref(getActivity());
        progress = new ProgressDialog(getActivity());
        // Not cancelable, so the user cannot dismiss it while the debit and credit are in flight;
        // onPostExecute dismisses it.
        progress.setCancelable(false);

        // The wallet is the account with the sign-up offering; every other account may fund it.
        ArrayList<String> names = new ArrayList<>();
        for (CustomerAccountInfo account : altefenPref.getBasicCustomerInfo().getAccounts()) {
            // For example, with accounts A (on the sign-up offering), B and C, walletAccount is A
            // and the spinner shows B, then C.
            if (account.getOfferingId() == altefenPref.getClientSetting().getSignUpOfferring()) {
                walletAccount = account;
            } else {
                sourceAccounts.add(account);
                // Each label is the account number followed by its formatted balance in
                // parentheses.
                names.add(account.getAccountNumber() + " (" + Utils.formatCurrency(account.getBalance(), Common.CURRENCY_NGR) + ")");
            }
        }

        ((TextView) rootView.findViewById(R.id.tv_wallet_account)).setText(walletAccount.getAccountNumber());
        sp_source_account = (Spinner) rootView.findViewById(R.id.sp_source_account);
        sp_source_account.setAdapter(new GenericSpinnerArrayAdapter(getActivity(), R.layout.generic_drawable_right_spinner_row, names));
        et_amount = (CurrencyEditText) rootView.findViewById(R.id.et_amount);
        et_amount.setCurrency(CurrencySymbols.NONE);

        RippleView rv_submit = (RippleView) rootView.findViewById(R.id.rv_submit);
        // Validation is the only way into the transfer; the click does nothing else.
        rv_submit.setOnClickListener(v -> validator.validate());

        return rootView;
    }

    @Override
    public void onValidationSucceeded() {
        hideSoftKeyboard();

        // Anything below 1, such as 0.50 or 0, stops here with an error on the field.
        double amount = et_amount.getCleanDoubleValue();
        if (amount < 1) {
            et_amount.setError("Invalid amount");
            return;
        }
        // Guards the lookup below: with no source accounts the spinner is empty, and
        // getSelectedItemPosition returns -1.
        if (sourceAccounts.isEmpty()) {
            showAlert(getContext(), getString(R.string.label_error), "You have no other account to fund your wallet from.");
            return;
        }
        // Read now, before the dialog opens, so the confirmation names the account that will be
        // debited.
        String source = sourceAccounts.get(sp_source_account.getSelectedItemPosition()).getAccountNumber();

        // Source and amount are captured in the lambda, so edits to the form after confirming do
        // not change this transfer.
        new AlertDialog.Builder(getActivity())
                .setTitle("Confirm")
                .setMessage("Move " + Utils.formatCurrency(amount, Common.CURRENCY_NGR) + " from " + source + " to your wallet?")
                .setPositiveButton(android.R.string.yes, (dialog, which) -> new ProcessTransactions(source, amount).execute())
                .setNegativeButton(android.R.string.no, (dialog, which) -> dialog.dismiss())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each error goes to its own view: text fields show it inline, and any other view gets a
        // toast.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(getContext());
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                showToast(message);
            }
        }
    }

    /**
     * Debits the source account, then credits the wallet; a failed credit reverses the debit.
     */
    public class ProcessTransactions extends AsyncTask<String, Void, Boolean> {

        /**
         * _errorDetails carries the failure text from the background thread to onPostExecute and
         * stays null on success.
         */
        String _errorDetails = null, sourceAccountNumber;
        double amount;

        public ProcessTransactions(String sourceAccountNumber, double amount) {
            this.sourceAccountNumber = sourceAccountNumber;
            this.amount = amount;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                AltefenService altefenService = new AltefenService(altefenPref, restClient);
                String narration = "Wallet funding " + walletAccount.getAccountNumber();

                // The debit goes first; if it fails, nothing has moved yet, so the exception ends
                // the task without any reversal.
                AltefenApiResponse debitResponse = altefenService.DebitCustomer(sourceAccountNumber, amount, 0, narration);
                if (!debitResponse.isStatus()) {
                    throw new Exception(debitResponse.getErrorDetails());
                }

                AltefenApiResponse creditResponse = altefenService.CreditCustomer(walletAccount.getAccountNumber(), amount, 0, narration);
                if (!creditResponse.isStatus()) {
                    // The debit's payload is parsed as the id of the posting to undo. The reversal
                    // runs as a separate task that is not awaited, so the error shown is the
                    // credit's, whatever the reversal's outcome.
                    new ReverseTransaction(restClient, altefenPref, Integer.parseInt(debitResponse.getPayload())).execute();
                    throw new Exception(creditResponse.getErrorDetails());
                }
            } catch (Exception ex) {
                // Any failure ends here, and its message becomes the alert text in onPostExecute.
                _errorDetails = ex.getMessage();
                ex.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            // Raised for the length of the transfer and lowered in onPostExecute, whatever the
            // result.
            altefenPref.setIsBusy(true);
            progress.setMessage(getString(R.string.label_processing));
            progress.show();
        }

        @Override
        protected void onPostExecute(Boolean status) {
            // Lowered before the isAdded check, so the flag clears even when the fragment has left
            // its activity.
            altefenPref.setIsBusy(false);
            // A detached fragment cannot call getString or build dialogs, so in that case the
            // result is not shown at all.
            if (isAdded()) {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
                if (status) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.label_success) + "!")
                            .setMessage("Your wallet has been funded.")
                            .setPositiveButton(R.string.label_ok, (dialog, id) -> {
                                dialog.dismiss();
                                // Back to the dashboard, which reloads the wallet balance.
                                getFragmentManager().popBackStack();
                            })
                            .setCancelable(false)
                            .show();
                } else if (!IsSessionExpired(_errorDetails)) {
                    // Session expiry is handled by IsSessionExpired, so only other errors reach
                    // this alert.
                    showAlert(getActivity(), getString(R.string.label_error), _errorDetails);
                }
            }
        }
    }
}
