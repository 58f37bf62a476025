/*
 * Shows a bill-payment summary built from the fragment arguments, then runs the payment in a
 * background chain when the user confirms: fee lookup, customer debit, wallet credit and bill
 * payment, with a status query when the payment result is ambiguous. When the NIP PIN preference
 * is off, a numeric token is generated, stored in preferences and sent by SMS, and the pay button
 * proceeds only if the typed token equals the stored one. SMS results return through the
 * OnTaskCompleted callbacks, and payment results return through onPostExecute. On failure,
 * positive transaction IDs from the debit and credit payloads are reversed, and both outcomes lead
 * back to PayBillsFragment.
 */
package com.altefen.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import com.altefen.bean.MagtiponFTResponse;
import com.altefen.bean.MagtiponFeeResponse;
import com.altefen.bean.MagtiponTSQStatus;
import com.altefen.bean.MyAccountBean;
import com.altefen.bean.AltefenApiResponse;
import com.altefen.bean.ServicesBean;
import com.altefen.services.MagtiponService;
import com.altefen.services.AltefenService;
import com.altefen.tools.Utils;

/**
 * Acts as the SMS callback target for SMSNotification and owns the ProcessTransaction task, whose
 * inner class reads this fragment's fields directly.
 */
public class PayBills5Fragment extends BaseFragment implements OnTaskCompleted {

    private TextView tv_label_, tv_biller_value, tv_product_value, tv_amount_value, tv_account_value, tv_token_send_status;

    private ImageButton bt_refresh_token;
    private EditText et_token;
    private LinearLayout rl_token;
    private RelativeLayout rl_summary, rl_sel_trans_type;
    private Button bt_pay;
    /**
     * Filled from the arguments bundle; paymentCode and productName come from the selected
     * ServicesBean.ValueBean, and _number is the mobile number sent with the bill payment.
     */
    private String paymentCode, _number, s_tv_biller_value, productName;
    private ServicesBean.ValueBean accountBean;
    private MyAccountBean myAccountBean;
    /**
     * Stays null when the arguments carry no amount, otherwise holds the parsed entered amount
     * used for both the fee lookup and the bill payment.
     */
    private Double _amount;
    /**
     * isSMSResend becomes true only through the refresh button, so the "Token resent" alert never
     * appears for the first automatic send.
     */
    private boolean isSMSResend = false, waitButtonProcess = false;
    private AltefenPref altefenPref;
    ProgressBar progress, pb_icon;

    public PayBills5Fragment() {


    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.paybills5_fragment, container, false);
        // Sets up the rest client before any task that is handed this.restClient.
        initRestClient();
        altefenPref = new AltefenPref(getActivity());

        pb_icon = (ProgressBar) v.findViewById(R.id.img_icon);
        bt_pay = (Button) v.findViewById(R.id.bt_pay);
        bt_refresh_token = (ImageButton) v.findViewById(R.id.bt_refresh_token);

        tv_label_ = (TextView) v.findViewById(R.id.tv_label_);
        tv_label_.setText(R.string.label_select_biller);
        et_token = (EditText) v.findViewById(R.id.et_token);
        rl_summary = (RelativeLayout) v.findViewById(R.id.rl_summary);
        tv_token_send_status = (TextView) v.findViewById(R.id.tv_token_send_status);

        tv_biller_value = (TextView) v.findViewById(R.id.tv_biller_value);
        tv_product_value = (TextView) v.findViewById(R.id.tv_product_value);
        tv_account_value = (TextView) v.findViewById(R.id.tv_account_value);
        tv_amount_value = (TextView) v.findViewById(R.id.tv_amount_value);

        rl_token = (LinearLayout) v.findViewById(R.id.rl_token);
        rl_sel_trans_type = (RelativeLayout) v.findViewById(R.id.rl_sel_trans_type);

        Bundle args = getArguments();
        // Inside this branch, ServicesBean and MyAccountBean are dereferenced directly, so both
        // must be present whenever arguments are supplied.
        if (getArguments() != null) {
            accountBean = (ServicesBean.ValueBean) args.getSerializable("ServicesBean");
            myAccountBean = (MyAccountBean) args.getSerializable("MyAccountBean");
            s_tv_biller_value = (String) args.getSerializable("tv_biller_value");
            String s_et_amount = (String) args.getSerializable("et_amount");
            _number = (String) args.getSerializable("et_mobile_nro");
            productName = accountBean.getName();
            paymentCode = accountBean.getCode();
            tv_label_.setText(R.string.label_transaction_summary);
            rl_summary.setVisibility(View.VISIBLE);

            tv_amount_value.setText(s_et_amount);
            if (s_et_amount != null) {
                _amount = Double.parseDouble(s_et_amount);
            }

            tv_account_value.setText(myAccountBean.getAccountNumber());
            tv_biller_value.setText(s_tv_biller_value);
            tv_product_value.setText(productName);
        }

        // With the PIN preference off, a fresh token is sent as soon as the screen is built,
        // replacing any earlier stored token.
        if (!altefenPref.getUseNipPIN()) {
            GenerateAndSendToken();
            setTokenRefreshButton(true);
        }


        //set button pay listener
        bt_pay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (!altefenPref.getUseNipPIN()) {
                    if (et_token.getText() == null || et_token.getText().toString().isEmpty()) {

                        showAlert(getActivity(), "Invalid Token", "The token you entered is invalid. Please confirm it and try again.");
                        return;
                    }

                    // Compares the typed text as an integer with the token saved by the latest
                    // GenerateAndSendToken; for example, typed "04821" parses to 4821 and matches
                    // a stored 4821.
                    if (Integer.parseInt((et_token.getText().toString())) == altefenPref.getCurrentToken()) {

                        new ProcessTransaction().execute();
                    } else {

                        showAlert(getActivity(), "Invalid Token", "The token you entered is invalid. Please confirm it and try again.");
                    }
                } else {
                    new ProcessTransaction().execute();
                }
            }
        });

        //set token refresh
        bt_refresh_token.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Marks the next successful send as a resend so onSMSTaskCompleted shows the
                // confirmation alert.
                isSMSResend = true;
                GenerateAndSendToken();
            }
        });

        changeTitle(R.string.label_pay_bills);
        setTokenRefreshButton(true);

        return v;
    }

    /**
     * Enabled state is shown at full opacity and disabled state at 0.3 alpha.
     */
    public void setTokenRefreshButton(boolean status) {
        if (status) {
            bt_refresh_token.setEnabled(true);
            bt_refresh_token.setAlpha(1.0F);
        } else {
            bt_refresh_token.setEnabled(false);
            bt_refresh_token.setAlpha(0.3F);
        }
    }

    /**
     * Nothing on this screen reacts to PIN validation results.
     */
    @Override
    public void onPINValidateTaskCompleted(Boolean result, String errorMessage) {

    }

    /**
     * Runs after every send attempt, including the offline shortcut, and shows the sent-status
     * text only on success.
     */
    @Override
    public void onSMSTaskCompleted(Boolean result) {

        setTokenRefreshButton(true);

        if (result) {

            if (isSMSResend) {
                showAlert(getActivity(), "Alert", "Token resent.");
            }

            tv_token_send_status.setVisibility(View.VISIBLE);
        } else {

            tv_token_send_status.setVisibility(View.GONE);
        }

    }

    /**
     * Disables the refresh button first, leaving onSMSTaskCompleted to enable it again.
     */
    public void GenerateAndSendToken() {


        setTokenRefreshButton(false);

        if (Utils.haveInternet(getActivity())) {

            // The token is stored before sending, so the pay button always checks against the most
            // recent token, even if the SMS then fails.
            int token = randomGenerator.generate();
            altefenPref.setCurrentToken(token);
            String sms = String.format(getString(R.string.label_token_sms), getString(R.string.app_name), token);
            String phone = altefenPref.getBasicCustomerInfo().getPhone();

            new SMSNotification(this, this.restClient, this.altefenPref, phone, sms).execute();

        } else {

            // With no connection, no token is made and the failure callback runs directly.
            onSMSTaskCompleted(false);
        }
    }

    /**
     * Does nothing when no view currently has focus, because there is no window token to hide
     * from.
     */
    public void hideSoftKeyboard() {
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Each run performs the whole payment chain once; its fields carry results from doInBackground
     * to onPostExecute.
     */
    private class ProcessTransaction extends AsyncTask<String, Void, Boolean> {

        /**
         * Both responses start as empty objects so onPostExecute can read their payloads even when
         * the chain stops before these steps.
         */
        AltefenApiResponse customerDebitResponse = new AltefenApiResponse();
        AltefenApiResponse _3lineCreditResponse = new AltefenApiResponse();
        String comments = PayBills5Fragment.this.getString(R.string.billpayment_comments) + ":" + productName;
        String errorMessage;
        /**
         * Remains null unless the provider returns a description or the status query reports an
         * HTTP failure.
         */
        String finalStatusMessage;
        String accountNumber = PayBills5Fragment.this.myAccountBean.getAccountNumber();

        @Override
        protected void onPreExecute() {

            // The pay button stays disabled for the whole run, so a second tap cannot start a
            // parallel debit.
            toggleButtonState(bt_pay, false);
            pb_icon.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            try {

                MagtiponService magtiponService = new MagtiponService(altefenPref, restClient);
                AltefenService altefenService = new AltefenService(altefenPref, restClient);

                //Validate Fee and Debit customer

                MagtiponFeeResponse magtiponFeeResponse = magtiponService.GetFee(_amount, paymentCode);

                // A failed fee lookup aborts the chain before any money moves.
                if (!magtiponFeeResponse.isStatus()) {
                    throw new Exception(magtiponFeeResponse.getResponseDescription());
                }
                // The provider income is charged separately, and only the remainder is added to
                // the amount; for example, a fee of 100 with income 30 on an amount of 5000 gives
                // sprintFees 70, magtiponFees 30 and a debit of 5070.
                double sprintFees = magtiponFeeResponse.getFee() - magtiponFeeResponse.getIncome();
                double magtiponFees = magtiponFeeResponse.getIncome();
                double totalAmount = _amount + sprintFees;

                customerDebitResponse = altefenService.DebitCustomer(accountNumber, totalAmount, magtiponFees, comments);

                // The debit payload serves as the reference for payBills, the status query and any
                // reversal.
                if (!customerDebitResponse.isStatus()) {
                    throw new Exception(customerDebitResponse.getErrorDetails());
                }

                // Credit 3line wallet
                _3lineCreditResponse = altefenService.Credit3Line(totalAmount, comments);

                if (!_3lineCreditResponse.isStatus()) {
                    throw new Exception(_3lineCreditResponse.getErrorDetails());
                }

                // Pay the bill
                MagtiponFTResponse magtiponFTResponse = magtiponService.payBills(customerDebitResponse.getPayload(), _amount, paymentCode, _number);

                // A non-success status is final unless the response code is "-1".
                if (!magtiponFTResponse.isStatus()) {

                    // An ambiguous response code triggers a transaction status query
                    if (magtiponFTResponse.getResponseCode().equalsIgnoreCase("-1")) {

                        // The status query is keyed on the debit payload; SUCCESS continues with
                        // finalStatusMessage left null, and HTTP_FAILURE counts as success with a
                        // pending message, so no reversal happens.
                        MagtiponTSQStatus magtiponTSQStatus = magtiponService.checkTransactionStatus(customerDebitResponse.getPayload(), 2);

                        if (magtiponTSQStatus == MagtiponTSQStatus.SUCCESS) {

                            //proceed
                        } else if (magtiponTSQStatus == MagtiponTSQStatus.HTTP_FAILURE) {

                            finalStatusMessage = "Transaction pending or processing";
                        } else {
                            throw new Exception(magtiponFTResponse.getResponseDescription());
                        }
                    } else {
                        throw new Exception(magtiponFTResponse.getResponseDescription());
                    }
                } else {
                    finalStatusMessage = magtiponFTResponse.getResponseDescription();
                }
            } catch (Exception ex) {

                // Every failure, including unexpected exceptions, ends here with its message,
                // which onPostExecute shows or checks for session expiry.
                errorMessage = ex.getMessage();
                return false;

            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Success work is skipped once the fragment is detached, while failures still continue
            // so reversals run.
            if (result && !isAdded()) return;
            if (result) {

                // Falls back to the generic success text when neither the provider nor the status
                // query supplied a message.
                String message = Utils.isNullOrEmpty(finalStatusMessage) ? getResources().getString(R.string.label_bill_payment_ok) : finalStatusMessage;
                AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());

                ab.setMessage(message).setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        returnToMainFragment();

                    }
                }).show();
            } else {

                //Reverse debit and credit
                if ((Utils.getNumber(customerDebitResponse.getPayload())>0)) {
                    // Reverses the customer debit only when its payload yields a positive
                    // transaction ID.
                    reverseTransaction(Utils.getNumber(customerDebitResponse.getPayload()));
                }

                // The wallet credit is reversed independently, so a debit that succeeded before a
                // failed credit is still undone on its own.
                if ((Utils.getNumber(_3lineCreditResponse.getPayload())>0)) {
                    reverseTransaction(Utils.getNumber(_3lineCreditResponse.getPayload()));
                }
                // Past this point, UI work needs an attached fragment.
                if (!isAdded()) return;

                // Errors that IsSessionExpired recognises get no dialog here.
                if (!IsSessionExpired(errorMessage)) {

                    AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());

                    ab.setMessage(errorMessage).setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            returnToMainFragment();

                        }
                    }).show();
                }

                // Only the failure path restores the button and hides the progress indicator,
                // because success always leaves through the dialog.
                pb_icon.setVisibility(View.GONE);
                toggleButtonState(bt_pay, true);
            }
        }

    }

    /**
     * Any ID of zero or below is ignored, matching the positive-ID checks in onPostExecute.
     */
    private void reverseTransaction(int _transID) {

        if (_transID > 0) {
            //Rollback if provider fails to process
            new ReverseTransaction(this.restClient, this.altefenPref, _transID).execute();
        }
    }

    /**
     * Replaces the contents of R.id.frame with a new PayBillsFragment and adds no back-stack
     * entry, so Back does not return to this summary.
     */
    public void returnToMainFragment() {

        PayBillsFragment fragment = new PayBillsFragment();

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame, fragment);
        transaction.commit();
    }
}
