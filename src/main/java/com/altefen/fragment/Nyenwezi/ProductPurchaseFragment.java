/*
 * Lets the user buy plots of a land product: it shows the product details, works out a discount,
 * amount due and balance, then debits the wallet and records the purchase. The fragment must be
 * built through newInstance, because onCreate reads the product from its arguments and
 * onCreateView uses it without a null check. The radio groups and text watchers all feed
 * calculateDiscount and then setPurchaseSummary, which share the fields discountAmount, amountDue
 * and fulltotal. Submitting runs range checks, then the annotation validator, then a confirm
 * dialog. The dialog starts ProcessTransactions, which on success can start GenerateReceipt.
 */
package com.altefen.fragment.Nyenwezi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.DecimalMin;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.altefen.R;
import com.altefen.activity.ui.nyenwezi.NyenweziDashboardActivity;
import com.altefen.bean.ClientSetting;
import com.altefen.bean.CustomerAccountInfo;
import com.altefen.bean.LightWeightAccountInfo;
import com.altefen.bean.LoginResponse;
import com.altefen.bean.NameValuePair;
import com.altefen.bean.AltefenApiResponse;
import com.altefen.bean.nyenwezi.NyenweziCreatePurchase;
import com.altefen.bean.nyenwezi.NyenweziProduct;
import com.altefen.bean.nyenwezi.NyenweziPurchase;
import com.altefen.controls.CurrencyEditText;
import com.altefen.fragment.BaseFragment;
import com.altefen.fragment.AltefenPref;
import com.altefen.services.NyenweziService;
import com.altefen.services.ReceiptService;
import com.altefen.services.AltefenService;
import com.altefen.tools.Common;
import com.altefen.tools.CurrencySymbols;
import com.altefen.tools.Utils;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Form state lives in instance fields rather than being passed between methods, so the order in
 * which the calculation methods run decides what the summary and the final purchase request
 * contain.
 */
public class ProductPurchaseFragment extends BaseFragment implements Validator.ValidationListener {
    /**
     * The validator checks these annotated fields when validate() runs from the submit handler;
     * plots must be non-empty and at least 1.
     */
    @NotEmpty
    @DecimalMin(value = 1.0, message = "Invalid number of plot")
    private EditText et_plots;
    @NotEmpty
    private EditText et_plotnumber;
    /**
     * Only shown and editable for partial payments; in full-payment mode setPurchaseSummary
     * overwrites it with the discounted total.
     */
    @NotEmpty
    private CurrencyEditText et_amount_paid;
    LinearLayout ll_amount_paid, ll_rent, ll_discount;
    RadioGroup rg_payment, rg_rent;
    RadioButton rb_full, rb_partial, rb_earn_rent, rb_no_rent;
    ProgressDialog progress;
    View view;
    NyenweziProduct product;
    /**
     * Set from the payment radio button's label; it starts true before any selection is read.
     */
    boolean isFullPayment = true;
    /**
     * fulltotal is plots times price, discountAmount is money not percent, and amountDue is the
     * discounted or undiscounted total depending on payment mode. _amountPaid is the last typed
     * amount, which confirmPurchase uses for partial payments.
     */
    double fulltotal, discountAmount, amountDue, discountPercent, monthlyRent, _amountPaid;

    TextView tv_discount, tv_discount_unit;
    private AltefenPref altefenPref;
    Context context;
    private Validator validator;
    /**
     * True only when the checked rent button's label is exactly "Earn Rent"; calculateDiscount
     * reads it to override the product discount.
     */
    private boolean isEarnRent;
    static final String ARG_PARAM = "product";

    /**
     * The product is passed as a Parcelable argument so that it can be restored with the
     * fragment's arguments after the fragment is recreated.
     */
    public static ProductPurchaseFragment newInstance(NyenweziProduct product) {
        ProductPurchaseFragment fragment = new ProductPurchaseFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM, product);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments product stays null, and onCreateView would then fail on its first
        // product call.
        if (getArguments() != null) {
            product = getArguments().getParcelable(ARG_PARAM);
        }

        // The validator scans this fragment's annotated fields and reports back through
        // onValidationSucceeded or onValidationFailed.
        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_nyenwezi_product_purchase, container, false);
        context = getContext();
        initRestClient();
        altefenPref = new AltefenPref(getActivity());
        progress = new ProgressDialog(getActivity());
        // A single non-cancelable dialog is shared by the purchase task and the receipt task.
        progress.setCancelable(false);
        RippleView rv_cancel = view.findViewById(R.id.rv_cancel), rv_submit = view.findViewById(R.id.rv_submit), rv_choose_plot = view.findViewById(R.id.rv_choose_plot);
        ll_amount_paid = view.findViewById(R.id.ll_amount_paid);
        ll_rent = view.findViewById(R.id.ll_rent);
        ll_discount = view.findViewById(R.id.ll_discount);


        ((TextView) view.findViewById(R.id.tv_description)).setText(product.getDescription());
        ((TextView) view.findViewById(R.id.tv_designation)).setText(product.getDesignation());
        ((TextView) view.findViewById(R.id.tv_landUse)).setText(product.getLandUse());
        ((TextView) view.findViewById(R.id.tv_area)).setText((int) product.getSquareMeter() + "sqm");
        ((TextView) view.findViewById(R.id.tv_price)).setText(Utils.formatCurrency(product.getPrice(), Common.CURRENCY_NGR));
        ((TextView) view.findViewById(R.id.tv_description)).setText(product.getDescription());


        rg_payment = view.findViewById(R.id.rg_payment);
        rb_full = view.findViewById(R.id.rb_full);
        rb_partial = view.findViewById(R.id.rb_partial);
        rg_rent = view.findViewById(R.id.rg_rent);
        rb_earn_rent = view.findViewById(R.id.rb_earn_rent);
        rb_no_rent = view.findViewById(R.id.rb_no_rent);

        rg_payment.setOnCheckedChangeListener((radioGroup, i) -> handlePaymentSelector());
        rg_rent.setOnCheckedChangeListener((radioGroup, i) -> handleRentalChange());

        et_plots = view.findViewById(R.id.et_plots);
        et_plotnumber = view.findViewById(R.id.et_plotnumber);
        et_amount_paid = view.findViewById(R.id.et_amount_paid);

        et_amount_paid.setCurrency(CurrencySymbols.NONE);
        tv_discount = view.findViewById(R.id.tv_discount);
        tv_discount_unit = view.findViewById(R.id.tv_discount_unit);

        // The rent choice row only appears for products that allow renting; handlePaymentSelector
        // may hide it again for partial payments.
        if (product.isAllowRenting())
            ll_rent.setVisibility(View.VISIBLE);
        else
            ll_rent.setVisibility(View.GONE);

        // The initial pass assumes one plot. The discount is computed before its label is set, and
        // the summary runs last so it uses the final mode flags and discount.
        calculateDiscount(1);
        setDiscount();
        handlePaymentSelector();
        handleRentalChange();
        setPurchaseSummary(1, 0, true);


        et_plots.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // An empty field is ignored, so clearing the plot count leaves the last summary on
                // screen.
                if (!Utils.isNullOrEmpty(s.toString())) {
                    int plots = Integer.parseInt(s.toString());
                    double amountPaid = et_amount_paid.getCleanDoubleValue();
                    // An amount below 1 falls back to the current amountDue; with forceAmount true
                    // the summary then rewrites the amount field for the new plot count anyway.
                    if(amountPaid<1)
                        amountPaid=amountDue;
                    calculateDiscount(plots);
                    setDiscount();
                    setPurchaseSummary(plots, amountPaid, true);
                }

            }
        });

        et_amount_paid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The typed amount is kept in _amountPaid for the submit check and
                // confirmPurchase. The summary is recomputed without forcing the field, so the
                // user's entry is not replaced. The discount label is not refreshed here.
                double amountPaid = et_amount_paid.getCleanDoubleValue();
                int plots = !Utils.isNullOrEmpty(et_plots.getText().toString()) ? Integer.parseInt(et_plots.getText().toString()) : 1;
                _amountPaid = amountPaid;
                calculateDiscount(plots);
                setPurchaseSummary(plots, amountPaid, false);

            }
        });


        rv_cancel.setOnClickListener(v -> getFragmentManager().popBackStack());

        rv_submit.setOnClickListener(v -> {

            // The first check compares the last typed amount with amountDue. The second rejects
            // any amount in the field below 100,000. Only when both pass does annotation
            // validation run.
            if(_amountPaid>amountDue) {
                et_amount_paid.setError("Please enter amount equal or less than amount due");
            }
            else if(et_amount_paid.getCleanDoubleValue() < 100000)
            {
                // This message appears on the amount field even in full-payment mode, where that
                // field is hidden.
                et_amount_paid.setError("You cannot pay less than N100,000.00");
            }
            else {
                // On success the validator calls onValidationSucceeded, which opens the confirm
                // dialog.
                validator.validate();
            }
        });

        rv_choose_plot.setOnClickListener(v -> {
            Uri uri = Uri.parse("https://plots.example/map");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);                  // Open website
        });


        return view;
    }

    /**
     * Stores both the percent and the money value of the discount on the full plot total. For
     * example, 2 plots at 500,000 with a 10 percent discount give total 1,000,000 and
     * discountAmount 100,000.
     */
    private void calculateDiscount(int plots) {
        double price = product.getPrice(), discount = product.getDiscount();
        double total = plots * price;
        // For rentable products where the user has not chosen to earn rent, the product's own
        // discount is replaced by 45 percent.
        if (product.isAllowRenting() && !isEarnRent)
            discount = 45;

        discountPercent = discount;
        // The amount is recomputed from the percent each time, so a value zeroed by
        // setPurchaseSummary in partial mode comes back on the next call.
        discountAmount = (discount / 100) * total;
    }


    /**
     * Reads the checked payment button. If none is checked it only shows a toast and leaves the
     * mode and summary unchanged.
     */
    private void handlePaymentSelector() {
        int selectedId = rg_payment.getCheckedRadioButtonId();
        RadioButton radioButton = view.findViewById(selectedId);


        if (radioButton == null) {
            showLongToast("Please choose your payment type");
        } else {
            // The mode is chosen by comparing the button text with "Full", so renaming that label
            // in the layout changes the behaviour.
            isFullPayment = radioButton.getText().toString().equals("Full");

            double amountPaid = et_amount_paid.getCleanDoubleValue();

            int plots = !Utils.isNullOrEmpty(et_plots.getText().toString()) ? Integer.parseInt(et_plots.getText().toString()) : 1;

            // Full payment hides the amount entry and shows the discount. Partial payment shows
            // the amount entry and hides both the discount and rent rows, because no discount or
            // rent applies to it.
            if (isFullPayment) {
                ll_amount_paid.setVisibility(View.GONE);
                ll_discount.setVisibility(View.VISIBLE);
                if (product.isAllowRenting()) {
                    ll_rent.setVisibility(View.VISIBLE);
                }

            } else {
                ll_amount_paid.setVisibility(View.VISIBLE);
                ll_discount.setVisibility(View.GONE);
                ll_rent.setVisibility(View.GONE);
            }
            calculateDiscount(plots);
            setPurchaseSummary(plots, amountPaid, true);
        }
    }

    /**
     * Derives fulltotal and amountDue, fills the total, subtotal and balance labels, and with
     * forceAmount writes the due amount into the amount field. calculateDiscount must run first,
     * because this method reads discountAmount.
     */
    private void setPurchaseSummary(int plot, double amountPaid, boolean forceAmount) {
        TextView tv_total = (TextView) view.findViewById(R.id.tv_total), tv_balance = (TextView) view.findViewById(R.id.tv_balance),
                tv_sub_total =  (TextView) view.findViewById(R.id.tv_sub_total);

        fulltotal = plot * product.getPrice();
        // For example, fulltotal 1,000,000 and discountAmount 100,000 give total 900,000, which
        // becomes amountDue in full-payment mode.
        double total = fulltotal - discountAmount;
        
        
        if(isFullPayment) {
        	tv_total.setText(Utils.formatCurrency(total, Common.CURRENCY_NGR));
        	this.amountDue = total;
        }
        else {
        	tv_total.setText(Utils.formatCurrency(fulltotal, Common.CURRENCY_NGR));
        	this.amountDue = fulltotal;
            // Partial payments carry no discount, so the shared discountAmount is cleared and the
            // purchase request later sends 0.
            this.discountAmount = 0;
        }
        tv_sub_total.setText(Utils.formatCurrency(fulltotal, Common.CURRENCY_NGR));
        // Full payment always shows a zero balance. Partial shows fulltotal minus the amount
        // entered, for example 1,000,000 − 400,000 = 600,000.
        tv_balance.setText(Utils.formatCurrency(isFullPayment ? 0 : fulltotal - amountPaid, Common.CURRENCY_NGR));
        // Forcing fills the field with the undiscounted total for partial payments and the
        // discounted total for full payments.
        if (forceAmount) {
        	 if(!isFullPayment) {
        		 et_amount_paid.setValue(fulltotal);
        	 }
        	 else
        		 et_amount_paid.setValue(total);
        }
    }

    /**
     * Formats to two decimals with no grouping, so 1234.5 becomes "1234.50" before it is handed to
     * the currency field.
     */
    private void setAmountPaid(double amount) {
        et_amount_paid.setValue(new DecimalFormat("#####0.00").format(amount));
    }

    /**
     * Shows the stored percent as a unit and the money discount in parentheses; both come from the
     * last calculateDiscount call.
     */
    private void setDiscount() {
        tv_discount_unit.setText(discountPercent + "%");
        tv_discount.setText("(" + Utils.formatCurrency(this.discountAmount, Common.CURRENCY_NGR) + ")");
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The keyboard is hidden before the confirm dialog opens over the form.
     */
    @Override
    public void onValidationSucceeded() {
        hideSoftKeyboard();
        confirmPurchase();
    }

    private void confirmPurchase() {
        // For a full payment the amount paid is amountDue and the balance is 0. For a partial
        // payment it is the last typed amount, so 1,000,000 due with 400,000 typed leaves a
        // balance of 600,000.
        double amountPaid = isFullPayment ? amountDue : _amountPaid, balance = amountDue - amountPaid, monthPercent = 0;
        monthlyRent=0;
        	
        // Monthly rent is the activity's rent percent applied to the amount paid; for example 2
        // percent of 900,000 is 18,000. This cast requires the host activity to be
        // NyenweziDashboardActivity.
        if (product.isAllowRenting() && isEarnRent) {
        	monthPercent=((NyenweziDashboardActivity) getActivity()).settings.getMonthlyRent();
            monthlyRent=(monthPercent / 100)* amountPaid;
            
        }
        	
        int plots = Integer.parseInt(et_plots.getText().toString());
        String plotNumber = et_plotnumber.getText().toString();
        //show confirm dialog

        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.fragment_nyenwezi_product_popup_confirm);
        RippleView rv_submit = dialog.findViewById(R.id.rv_c_submit), rv_cancel = dialog.findViewById(R.id.rv_c_cancel);
        TextView tv_description = dialog.findViewById(R.id.tv_c_description), tv_plots = dialog.findViewById(R.id.tv_c_plots),
                tv_total = dialog.findViewById(R.id.tv_c_total), tv_amount_paid = dialog.findViewById(R.id.tv_c_amount_paid),
                tv_balance = dialog.findViewById(R.id.tv_c_balance), tv_amount_saved = dialog.findViewById(R.id.tv_c_amount_saved),
                tv_rent = dialog.findViewById(R.id.tv_c_rent);

        LinearLayout ll_rent = dialog.findViewById(R.id.ll_rent);

        // The confirm dialog shows no balance row for full payments, and shows the rent row only
        // when earning rent. Partial payments hide the savings and rent rows.
        if (isFullPayment) {
            LinearLayout ll_balance = dialog.findViewById(R.id.ll_balance);
            ll_balance.setVisibility(View.GONE);

            if (product.isAllowRenting() && isEarnRent) {
                ll_rent.setVisibility(View.VISIBLE);
            } else {
                ll_rent.setVisibility(View.GONE);
            }
        } else {
            LinearLayout ll_amount_saved = dialog.findViewById(R.id.ll_amount_saved);
            ll_amount_saved.setVisibility(View.GONE);
            ll_rent.setVisibility(View.GONE);
        }


        tv_description.setText(product.getDescription());
        tv_plots.setText("" + plots);
        tv_total.setText(Utils.formatCurrency(fulltotal, Common.CURRENCY_NGR));
        tv_amount_paid.setText(Utils.formatCurrency(amountPaid, Common.CURRENCY_NGR));
        tv_balance.setText(Utils.formatCurrency(balance, Common.CURRENCY_NGR));
        // The saved amount and percent show the current shared fields, which are zero in partial
        // mode because setPurchaseSummary cleared discountAmount.
        tv_amount_saved.setText("(" + this.discountPercent + "%)" + Utils.formatCurrency(this.discountAmount, Common.CURRENCY_NGR));
        tv_rent.setText("(" + monthPercent + "%)" + Utils.formatCurrency(monthlyRent, Common.CURRENCY_NGR));

        rv_submit.setOnClickListener(view1 -> {
            dialog.dismiss();
            //process payment
            CustomerAccountInfo walletAccount = new CustomerAccountInfo();

            // The wallet is the customer account whose offering id matches the client setting's
            // sign-up offering; if several match, the last one wins.
            CustomerAccountInfo[] accounts = altefenPref.getBasicCustomerInfo().getAccounts();

            for (CustomerAccountInfo ac : accounts) {
                if (ac.getOfferingId() == altefenPref.getClientSetting().getSignUpOfferring())
                    walletAccount = ac;
            }

            // The wallet balance must cover the amount paid; otherwise only an alert is shown and
            // no transaction starts.
            if (walletAccount.getBalance() < amountPaid) {
                showAlert(getContext(), getString(R.string.label_insufficient_fund), getString(R.string.label_insufficient_fund_wallet_message));
            } else {
                new ProcessTransactions(walletAccount.getAccountNumber(), amountPaid, balance, plots,plotNumber).execute();
            }


        });

        rv_cancel.setOnClickListener(view1 -> dialog.dismiss());
        dialog.show();
    }

    private void hideLoader() {
        if (progress.isShowing())
            progress.dismiss();
    }

    private void showLoader(String message) {
        progress.setMessage(message);
        progress.show();
    }

    /**
     * Runs the purchase off the UI thread. It logs in, opens a new account for the product,
     * records the purchase, moves money from the wallet into the new account and records the
     * payment. Any failure ends in _errorDetails and a false result.
     */
    public class ProcessTransactions extends AsyncTask<String, Void, Boolean> {
        NameValuePair accountResponse = new NameValuePair();
        String _errorDetails = null, walletAccountNumber, creditRef, debitRef;
        double amountTobePaid, balance;
        int plots;
        String plotNumber;

        public ProcessTransactions(String walletAccountNumber, double amountTobePaid, double balance, int plots,String plotNumber) {
            this.amountTobePaid = amountTobePaid;
            this.walletAccountNumber = walletAccountNumber;
            this.balance = balance;
            this.plots = plots;
            this.plotNumber=plotNumber;
        }

        @Override
        protected Boolean doInBackground(String... params) {

            try {
                AltefenService altefenService = new AltefenService(altefenPref, restClient);
                NyenweziService nyenweziService = new NyenweziService(altefenPref, restClient);

                ClientSetting clientSetting = altefenPref.getClientSetting();

                // Logs in with the sign-up credentials from the client settings. The returned
                // session id is then used to build a new service for every later call.
                LoginResponse loginResponse = altefenService.Login(clientSetting.getsignUpUserID(), clientSetting.getsignUpUserPwd(),
                        altefenPref.getBranch(), 6, false);
                altefenService = new AltefenService(altefenPref, restClient, loginResponse.getSessionId());

                LightWeightAccountInfo lightWeightAccount = new LightWeightAccountInfo();
                lightWeightAccount.setOriginatingOfficerId(loginResponse.getPersonId());
                lightWeightAccount.setComments("NA");
                lightWeightAccount.setCustomerId(altefenPref.getCustomerID());
                lightWeightAccount.setOfferingId(product.getOfferingId());

               // The created account's identifier comes back in the name part of the pair and is
               // used as the target account below.
               accountResponse= altefenService.CreateAccount(lightWeightAccount);

                // The request reads amountDue and discountAmount as they are when the task runs.
                // The rent flag and monthly rent are only sent for rentable products paid in full.
                NyenweziCreatePurchase createPurchase = new NyenweziCreatePurchase(0, product.getProductId(), walletAccountNumber,
                        accountResponse.getName(), amountDue, discountAmount, plots,product.isAllowRenting() &&isFullPayment?isEarnRent:false,product.isAllowRenting() &&isFullPayment&&isEarnRent? monthlyRent:0,plotNumber);

                // The purchase record is created before any money moves; its id is needed to
                // attach the payment at the end.
                NyenweziPurchase purchase = nyenweziService.CreatePurchase(createPurchase);
                String description = product.getDescription() + " purchase; " + et_plots.getText().toString() + " plot(s)";

                // The new account is credited first; if the credit fails, the wallet is never
                // debited.
                AltefenApiResponse apiResponse = altefenService.CreditCustomer(accountResponse.getName(), amountTobePaid, 0, description);
                if (apiResponse.isStatus() == false) {
                    throw new Exception(apiResponse.getErrorDetails());
                } else {
                    creditRef = apiResponse.getPayload();
                    // The wallet is debited only after the credit succeeds, and each successful
                    // step keeps its reference for the payment record.
                    apiResponse = altefenService.DebitCustomer(walletAccountNumber, amountTobePaid, 0, description);
                    if (apiResponse.isStatus() == false) {
                        // When the wallet debit fails, the new account is debited by the same
                        // amount before the error is raised, which offsets the earlier credit.
                        altefenService.DebitCustomer(accountResponse.getName(), amountTobePaid, 0, description);
                        throw new Exception(apiResponse.getErrorDetails());
                    } else {
                        debitRef = apiResponse.getPayload();
                        // The payment record links the purchase to both the credit and the debit
                        // references.
                        nyenweziService.CreatePurchasePayment(purchase.getPurchaseId(), creditRef, debitRef, amountTobePaid);
                    }
                }


            } catch (Exception e) {
                // Every failure, including a failed credit or debit status, ends here with the
                // exception message for onPostExecute.
                _errorDetails = e.getMessage();
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            // The busy flag is set before work starts; it is cleared in the close, failure or
            // receipt-finished paths.
            altefenPref.setIsBusy(true);
            showLoader(getString(R.string.label_processing));
        }

        @Override
        protected void onPostExecute(Boolean response) {
            // Results are ignored if the fragment is no longer attached, so no dialogs are built
            // on a detached fragment.
            if (isAdded()) {
                hideLoader();
                if (response) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.label_success) + "!")
                            .setMessage(getString(R.string.label_product_purchased))
                            .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                        dialog.cancel();
                        // Choosing OK keeps the busy flag set and passes the due amount, paid
                        // amount, credit reference, balance and plot count to the receipt task.
                        new GenerateReceipt(amountDue,amountTobePaid,creditRef,balance,plots).execute();
                        
                    }).setNegativeButton(R.string.label_close, (dialogInterface, i) -> {
                        // Closing without a receipt clears the busy flag and returns to the
                        // previous screen.
                        dialogInterface.dismiss();
                        altefenPref.setIsBusy(false);
                        getFragmentManager().popBackStack();
                    }).show();
                } else {
                    // Session-expiry errors are left to IsSessionExpired; any other error is shown
                    // in an alert.
                    altefenPref.setIsBusy(false);
                    if (!IsSessionExpired(_errorDetails)) {
                        showAlert(getActivity(), getString(R.string.label_error), _errorDetails);
                    }
                }
            }
        }


    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {

        // Field errors are shown on the offending EditText; errors on any other view fall back to
        // a toast.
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
     * Reads the checked rent button, sets isEarnRent from its label, and recomputes the discount,
     * label and summary. Passing 0 as the amount with forcing rewrites the amount field with the
     * new due amount.
     */
    private void handleRentalChange() {
        int selectedId = rg_rent.getCheckedRadioButtonId();
        RadioButton radioButton = view.findViewById(selectedId);
        // This dereferences the found button without a null check, so one rent button must be
        // checked whenever this runs, including the first call from onCreateView.
        isEarnRent = radioButton.getText().toString().equals("Earn Rent");
        int plots = !Utils.isNullOrEmpty(et_plots.getText().toString()) ? Integer.parseInt(et_plots.getText().toString()) : 1;
        calculateDiscount(plots);
        setDiscount();
        setPurchaseSummary(plots, 0, true);
    }
    
    /**
     * Builds the purchase receipt after a successful transaction, then clears the busy flag and
     * leaves the screen only when the receipt succeeds.
     */
    private class GenerateReceipt extends AsyncTask<String, Void, Boolean> {
        String errorDetails,creditRef;
        Drawable logo;
        double amountDue,amountTobePaid,balance;
        int plots;

        public GenerateReceipt(double amountDue,double amountTobePaid,String creditRef,double balance,int plots) {
            this.amountDue = amountDue;
            this.amountTobePaid=amountTobePaid;
            this.creditRef=creditRef;
            this.balance=balance;
            this.plots=plots;
        }

        @Override
        protected Boolean doInBackground(String... params) {

            try {
            	ReceiptService receiptService=new ReceiptService();
                // The credit reference is passed through Utils.padLeftZeros with width 6, and the
                // balance is formatted as currency before it is sent to the receipt service.
                receiptService.generatePurchaseReceipt(context,logo,altefenPref.getFullname(),amountDue,amountTobePaid, Utils.padLeftZeros(creditRef, 6),
                		product.getDescription(),Utils.formatCurrency(balance, Common.CURRENCY_NGR),plots);
            } catch (Exception ex) {
                ex.printStackTrace();
                errorDetails = "Something went wrong while generating receipt:\n " + ex.getMessage();
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            progress.setMessage("Generating Receipt...");
            progress.show();
            // The logo is loaded on the UI thread before the background work, which then reads it.
            logo = getResources().getDrawable(R.drawable.ic_client_logo);
        }

        @Override
        protected void onPostExecute(Boolean response) {
            if (progress.isShowing()) progress.dismiss();
            // On success the busy flag is cleared and the fragment pops itself after showing the
            // alert.
            if (response) {
            	showAlert(getContext(),"Receipt Generated","Your transaction receipt is generated and downloaded");
            	altefenPref.setIsBusy(false);
            	getFragmentManager().popBackStack();

            } else {

                // On failure the busy flag is cleared but the fragment stays open, showing the
                // error message built in doInBackground.
                altefenPref.setIsBusy(false);
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.label_error))
                        .setMessage(errorDetails)
                        .setPositiveButton(R.string.label_ok, (dialog, which) ->  dialog.cancel()).show();
            }
        }

    }
}
