/*
 * Lets the customer pay toward an existing Nyenwezi purchase from their wallet. The purchase
 * arrives as a parcelable argument, and onCreateView shows its totals. The submit button runs the
 * Saripaar Validator, whose listener callbacks on this fragment continue the flow:
 * onValidationSucceeded checks the amount and the wallet balance, asks for confirmation, then
 * starts ProcessTransactions. That task debits, credits and records the payment in the background,
 * while a non-cancelable progress dialog and the busy flag in AltefenPref mark the work in
 * progress. On success the user can pop back to the previous screen.
 */
package com.altefen.fragment.Nyenwezi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.altefen.R;
import com.altefen.activity.ui.nyenwezi.MyPurchaseListActivity;
import com.altefen.bean.CustomerAccountInfo;
import com.altefen.bean.AltefenApiResponse;
import com.altefen.bean.nyenwezi.NyenweziPurchase;
import com.altefen.controls.CurrencyEditText;
import com.altefen.fragment.BaseFragment;
import com.altefen.fragment.AltefenPref;
import com.altefen.services.NyenweziService;
import com.altefen.services.AltefenService;
import com.altefen.tools.Common;
import com.altefen.tools.CurrencySymbols;
import com.altefen.tools.TimestampUtils;
import com.altefen.tools.Utils;

import java.text.SimpleDateFormat;
import java.util.List;

public class ProductPurchaseMakePaymentFragment extends BaseFragment
        implements Validator.ValidationListener {

    private static final String ARG_PARAM1 = "product";
    NyenweziPurchase productInfo;
    private Validator validator;
    /**
     * The Validator scans this field for the annotation, so an empty amount goes to
     * onValidationFailed and never reaches onValidationSucceeded.
     */
    @NotEmpty
    private CurrencyEditText et_amount_paid;
    AltefenPref altefenPref;
    ProgressDialog progress;

    public ProductPurchaseMakePaymentFragment() {
    }

    /**
     * The purchase is stored under ARG_PARAM1 in the arguments bundle, which the fragment manager
     * keeps when it recreates the fragment. onCreate reads it back.
     */
    public static ProductPurchaseMakePaymentFragment newInstance(NyenweziPurchase productInfo) {
        ProductPurchaseMakePaymentFragment fragment = new ProductPurchaseMakePaymentFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, productInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments productInfo stays null, and onCreateView reads from it, so callers
        // must go through newInstance.
        if (getArguments() != null) {
            productInfo = getArguments().getParcelable(ARG_PARAM1);
        }

        // The validator is bound to this fragment before any view exists. It finds the annotated
        // field only when validate runs.
        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout
                .fragment_product_purchase_make_payment, container, false);

        ((MyPurchaseListActivity) getActivity()).setTitle(getString(R.string.label_make_payment));
        ((MyPurchaseListActivity) getActivity()).mDrawerToggle.setDrawerIndicatorEnabled(false);
        ((MyPurchaseListActivity) getActivity()).getSupportActionBar()
                .setDisplayHomeAsUpEnabled(true);

        initRestClient();
        altefenPref = new AltefenPref(getActivity());

        progress = new ProgressDialog(getActivity());
        // Not cancelable, so the user cannot dismiss the loader while the debit and credit are
        // still running.
        progress.setCancelable(false);

        RippleView rv_submit = (RippleView) rootView.findViewById(R.id.rv_submit);
        TextView tv_description = (TextView) rootView.findViewById(R.id.tv_description);
        TextView tv_plot = (TextView) rootView.findViewById(R.id.tv_plot);
        TextView tv_date = (TextView) rootView.findViewById(R.id.tv_date);
        TextView tv_c_total = (TextView) rootView.findViewById(R.id.tv_c_total);
        TextView tv_c_amount_paid = (TextView) rootView.findViewById(R.id.tv_c_amount_paid);
        TextView tv_c_balance = (TextView) rootView.findViewById(R.id.tv_c_balance);
        et_amount_paid = (CurrencyEditText) rootView.findViewById(R.id.et_amount_paid);

        et_amount_paid.setCurrency(CurrencySymbols.NONE);

        tv_description.setText(productInfo.getProductDescription());
        tv_plot.setText(productInfo.getNumberofPlots() + "");
        tv_c_total.setText(Utils.formatCurrency(productInfo.getAmount(), Common.CURRENCY_NGR));
        tv_c_amount_paid.setText(Utils.formatCurrency(productInfo.getTotalPaid(), Common.CURRENCY_NGR));
        // Balance is the amount minus the total paid; for example, 50000 and 20000 show 30000. The
        // values come straight from the purchase passed in, not from a fresh fetch.
        tv_c_balance.setText(Utils.formatCurrency((productInfo.getAmount() - productInfo
                .getTotalPaid()), Common.CURRENCY_NGR));

        // hh with a gives a 12-hour clock, so an hour of 14 shows as 02 with PM.
        tv_date.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm a").format(TimestampUtils
                .parseISOString(productInfo.getPurchaseDate())));

        rv_submit.setOnClickListener(v -> validator.validate());

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onValidationSucceeded() {

        hideSoftKeyboard();

        // getCleanDoubleValue reads the typed amount as a double. Values below 1, such as 0.5 or
        // 0, set an error on the field and stop here.
        double paymentAmount = et_amount_paid.getCleanDoubleValue();

        if (paymentAmount < 1) {
            et_amount_paid.setError("Invalid amount");
            return;
        }

        CustomerAccountInfo accountInfo = new CustomerAccountInfo();

        // Keeps the last account whose offering id equals the sign-up offering. When none matches,
        // the empty CustomerAccountInfo built above is used instead.
        for (CustomerAccountInfo acct : this.altefenPref.getBasicCustomerInfo().getAccounts()) {
            if (acct.getOfferingId() == this.altefenPref.getClientSetting().getSignUpOfferring()) {
                accountInfo = acct;
            }
        }

        // Example: with a balance of 5000, a payment of 6000 shows the insufficient-funds alert. A
        // payment of 5000 passes, since only a balance strictly below the amount is refused.
        if (accountInfo.getBalance() < paymentAmount) {
            showAlert(getContext(), getString(R.string.label_insufficient_fund),
                    getString(R.string.label_insufficient_fund_wallet_message));
        } else {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Confirm")
                    .setMessage("Are you sure you want to make this payment?")
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                                // The task starts only from the Yes button, so declining leaves no
                                // debit.
                                new ProcessTransactions(paymentAmount).execute();
                            }
                    )

                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each failed rule is reported on its own view: EditText views get an inline error, and
        // any other view gets a toast.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(getContext());

            // Display error messages ;)
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                showToast(message);
            }
        }
    }

    /**
     * Checks isShowing first, so calling it when the loader was never shown does nothing.
     */
    private void hideLoader() {
        if (progress.isShowing()) {
            progress.dismiss();
        }
    }

    private void showLoader(String message) {
        progress.setMessage(message);
        progress.show();
    }

    /**
     * The steps run in order: debit, credit, then record the payment with both references. A
     * failed step throws and stops the later steps; a failed credit reverses the debit.
     */
    public class ProcessTransactions extends AsyncTask<String, Void, Boolean> {

        String _errorDetails = null;
        /**
         * Payload strings returned by the debit and credit calls; both are passed to
         * CreatePurchasePayment.
         */
        String debitRef, creditRef;
        /**
         * Fixed at construction from the value confirmed in the dialog, so later edits to the
         * field do not change the payment.
         */
        double amountTobePaid;

        public ProcessTransactions(double amountTobePaid) {
            this.amountTobePaid = amountTobePaid;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {

                AltefenService altefenService = new AltefenService(altefenPref, restClient);
                NyenweziService nyenweziService = new NyenweziService(altefenPref, restClient);

                // The same narration goes on both the debit and the credit.
                String narration = productInfo.getProductDescription() + " payment ";

                // Debits the purchase's wallet account, then credits its product account by the
                // same amount.
                AltefenApiResponse initDebitAmountResponse = altefenService
                        .DebitCustomer(productInfo.getWalletAccountNumber(), this.amountTobePaid,
                                0, narration);

                if (!initDebitAmountResponse.isStatus()) {
                    throw new Exception(initDebitAmountResponse.getErrorDetails());
                } else {
                    this.debitRef = initDebitAmountResponse.getPayload();
                }

                AltefenApiResponse initCreditAmountResponse = altefenService
                        .CreditCustomer(productInfo.getProductAccountNumber(), this.amountTobePaid,
                                0, narration);

                if (!initCreditAmountResponse.isStatus()) {
                    // The debit reference is parsed as an int for the reversal, so a non-numeric
                    // payload makes parseInt throw, which the catch turns into a failed result.
                    // The reversal runs as its own task and is not awaited.
                    new ReverseTransaction(restClient, altefenPref, Integer.parseInt(this.debitRef)).execute();
                    throw new Exception(initCreditAmountResponse.getErrorDetails());
                } else {
                    this.creditRef = initCreditAmountResponse.getPayload();
                }

                // Runs only after both transfers succeed. An exception here leaves the debit and
                // credit in place and reports failure.
                nyenweziService.CreatePurchasePayment(productInfo.getPurchaseId(), this.creditRef,
                        this.debitRef,
                        this.amountTobePaid);

            } catch (Exception ex) {
                _errorDetails = ex.getMessage();
                ex.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            // The busy flag is cleared when the task fails or the success dialog is answered.
            altefenPref.setIsBusy(true);
            showLoader(getString(R.string.label_processing));
        }

        @Override
        protected void onPostExecute(Boolean status) {
            // When the fragment is no longer added, neither the loader nor the result dialog is
            // touched.
            if (isAdded()) {
                hideLoader();

                if (status) {

                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.label_success) + "!")
                            .setMessage(getString(R.string.label_payment_procesed))
                            .setPositiveButton(R.string.label_ok, (dialog, id) -> {
                                dialog.dismiss();

                                altefenPref.setIsBusy(false);
                                // OK pops back to the screen that opened this one, such as the
                                // purchases list. Close clears the flag but stays on this screen.
                                getFragmentManager().popBackStack();
                            })
                            .setNegativeButton(R.string.label_close, (dialog, which) -> {
                                altefenPref.setIsBusy(false);
                                dialog.cancel();
                            }).show();

                } else {
                    altefenPref.setIsBusy(false);
                    // No error alert is shown for a message that IsSessionExpired accepts.
                    if (!IsSessionExpired(_errorDetails)) {
                        showAlert(getActivity(), getString(R.string.label_error), _errorDetails);
                    }
                }
            }
        }
    }
}
