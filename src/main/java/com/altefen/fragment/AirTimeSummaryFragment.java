/*
 * Shows an airtime purchase summary built from the fragment arguments, and gates payment behind
 * either an SMS token or a PIN-mode preference. When PIN mode is off, the view generates a token,
 * stores it in preferences and sends it by SMS, and the pay button compares the typed value
 * against the stored token. ProcessTransaction then fetches a fee, debits the customer, credits a
 * 3line account and requests the recharge, running a status query when the recharge reports code
 * -1. On failure, any debit or credit whose payload number is above zero is reversed and an error
 * dialog is shown. Both dialogs lead back to AirTimeFragment.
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
import com.altefen.bean.AltefenApiResponse;
import com.altefen.services.MagtiponService;
import com.altefen.services.AltefenService;
import com.altefen.tools.Utils;

public class AirTimeSummaryFragment extends BaseFragment implements OnTaskCompleted  {

    /**
     * Parsed from the "amount" argument and used unchanged for the fee lookup and the recharge;
     * only the debited total adds the fee adjustment.
     */
    private Double amount;
    private String mobileNetworkCode;
    private String mobile_nro;
    private String accountNumber;
    /**
     * Copied from mobileNetworkCode when arguments are present, and sent as the payment code of
     * the recharge request.
     */
    private String paymentCode;
    private String nameBiller,product;
    private Button bt_pay;
    private ImageButton bt_refresh_token;
    private TextView tv_biller_value,tv_product_value,tv_account_value,tv_amount_value,tv_mobile_no_value,tv_token_send_status;
    private EditText et_token;
    private RelativeLayout rl_sel_trans_type;
    private LinearLayout rl_token;
    private AltefenPref altefenPref;
    ProgressBar pb_icon,progress;
    /**
     * isSMSResend is set only by the refresh button, so the first automatic send in onCreateView
     * does not show the "Token resent" alert.
     */
    private boolean isSMSResend=false,waitButtonProcess=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mView = inflater.inflate(R.layout.airtime_summary_fragment, container, false);
        initRestClient();
        altefenPref = new AltefenPref(getActivity());
        pb_icon = (ProgressBar)mView.findViewById(R.id.img_icon);
        et_token=(EditText) mView.findViewById(R.id.et_token);
        rl_token = (LinearLayout)mView.findViewById(R.id.rl_token);
        bt_pay = (Button)mView.findViewById(R.id.bt_pay);
        bt_refresh_token = (ImageButton)mView.findViewById(R.id.bt_refresh_token);
        tv_token_send_status = (TextView)mView.findViewById(R.id.tv_token_send_status);
        tv_biller_value = (TextView)mView.findViewById(R.id.tv_biller_value);
        tv_product_value = (TextView)mView.findViewById(R.id.tv_product_value);
        tv_account_value = (TextView)mView.findViewById(R.id.tv_account_value);
        tv_amount_value = (TextView)mView.findViewById(R.id.tv_amount_value);
        tv_mobile_no_value = (TextView)mView.findViewById(R.id.tv_mobile_no_value);

        bt_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( !altefenPref.getUseNipPIN()) {
                    if( et_token.getText() != null && !et_token.getText().toString().isEmpty()){
                        // Compares against the token last stored by GenerateAndSendToken; each
                        // resend overwrites it, so only the newest token passes.
                        if (Integer.parseInt(et_token.getText().toString()) == altefenPref.getCurrentToken()) {
                            new ProcessTransaction().execute();
                        } else {
                            showAlert(getActivity(),"Invalid Token","The token you entered is invalid. Please confirm it and try again.");
                        }

                    } else{
                        showAlert(getActivity(),"Invalid Token","The token you entered is invalid. Please confirm it and try again.");
                    }
                }
                else {
                    // In PIN mode no token is checked here and the purchase starts at once.
                    new ProcessTransaction().execute();
                }
            }
        });

        bt_refresh_token.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before sending so that onSMSTaskCompleted knows to show the resent alert.
                isSMSResend = true;
                GenerateAndSendToken();
            }
        });

        changeTitle(R.string.label_buy_airtime);
        // GenerateAndSendToken disables the button again right away, and it stays disabled until
        // the SMS callback runs.
        setTokenRefreshButton(true);

        if (getArguments() != null) {
            mobileNetworkCode = getArguments().getString("mobileNetworkCode");
            mobile_nro = getArguments().getString("mobile_nro");

            String amount_str = getArguments().getString("amount");
            // The raw string is what gets displayed, while the parsed double drives the payment.
            amount = Double.parseDouble(amount_str);

            nameBiller = getArguments().getString("nameBiller");
            product = getArguments().getString("product");
            accountNumber  = getArguments().getString("accountNumber");


            tv_amount_value.setText(amount_str);
            tv_biller_value.setText(nameBiller);
            tv_account_value.setText(accountNumber);
            tv_product_value.setText(product);
            tv_mobile_no_value.setText(mobile_nro);
            paymentCode = mobileNetworkCode;
        }

        rl_sel_trans_type = (RelativeLayout)mView.findViewById(R.id.rl_sel_trans_type);

        // In PIN mode the token section is hidden; otherwise a token is sent as soon as the view
        // is created.
        if( !altefenPref.getUseNipPIN())
            GenerateAndSendToken();
        else
            rl_token.setVisibility(View.GONE);

        return  mView;

    }

    /**
     * A disabled button is dimmed to 0.3 alpha so the user sees that a send is in progress.
     */
    public void setTokenRefreshButton(boolean isEnabled){
        if(isEnabled){
            bt_refresh_token.setEnabled(true);
            bt_refresh_token.setAlpha(1f);
        }else{
            bt_refresh_token.setEnabled(false);
            bt_refresh_token.setAlpha(0.3f);
        }
    }

    /**
     * The refresh button is disabled until onSMSTaskCompleted re-enables it. Without internet the
     * callback is called directly with false, which restores the button and hides the send status.
     * With internet, the new token is saved before the SMS task runs, so it replaces the previous
     * token even if that send later fails.
     */
    public void GenerateAndSendToken(){
        setTokenRefreshButton(false);
        if(Utils.haveInternet(getActivity())){
            int token = randomGenerator.generate();
            altefenPref.setCurrentToken(token);
            String message = String.format(getString(R.string.label_token_sms), getString(R.string.app_name), token);
            String mobileNo =   altefenPref.getBasicCustomerInfo().getPhone();
            new SMSNotification(this, restClient, altefenPref, mobileNo, message).execute();
        } else {
            onSMSTaskCompleted(false);
        }
    }

    @Override
    public void hideSoftKeyboard() {
        // Without a focused view there is no window token to pass to the input method manager.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onSMSTaskCompleted(Boolean isOk) {
        setTokenRefreshButton(true);
        if(isOk){
            if(isSMSResend)
                showAlert(getActivity(),"Alert","Token resent.");
            tv_token_send_status.setVisibility(View.VISIBLE);
        }
        else{
            tv_token_send_status.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPINValidateTaskCompleted(Boolean isOk, String errorText) {

    }

    private class ProcessTransaction extends  AsyncTask<String, Void, Boolean> {

        /**
         * These start as empty responses so onPostExecute can read their payloads even when the
         * chain failed before reaching a step.
         */
        AltefenApiResponse customerDebitResponse = new AltefenApiResponse();
        AltefenApiResponse _3lineCreditResponse = new AltefenApiResponse();
        String errorMessage;
        String finalStatusMessage;
        /**
         * Built when the task is constructed, on the UI thread, so getString runs while the
         * fragment is attached.
         */
        String comments= getString(R.string.airtime_comments)+":"+nameBiller;

        @Override
        protected void onPreExecute() {
            // On failure the button and spinner are restored at the end of onPostExecute; on
            // success they stay as set here, because the user leaves the screen.
            toggleButtonState(bt_pay,false);
            pb_icon.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... strings){

            try{
                MagtiponService magtiponService = new MagtiponService(altefenPref, restClient);
                AltefenService sService = new AltefenService(altefenPref, restClient);

                // Each step that reports a bad status throws with the service's message. The catch
                // stores that message in errorMessage and returns false, so no later step runs.
                MagtiponFeeResponse magtiponFeeResponse  = magtiponService.GetFee(amount, mobileNetworkCode);
                if(!magtiponFeeResponse.isStatus()){
                    throw new Exception(magtiponFeeResponse.getResponseDescription());
                }

                // The customer pays the amount plus the fee minus the income. For example, amount
                // 1000, fee 100 and income 20 debit 1080, and the income of 20 is passed to
                // DebitCustomer separately.
                double totalAmount = amount +(magtiponFeeResponse.getFee() - magtiponFeeResponse.getIncome());

                // Debit Customer
                customerDebitResponse = sService.DebitCustomer(accountNumber, totalAmount, magtiponFeeResponse.getIncome(),comments);

                if(!customerDebitResponse.isStatus()){
                    throw new Exception(customerDebitResponse.getErrorDetails());
                }

                // Make 3line Credit
                _3lineCreditResponse = sService.Credit3Line(totalAmount,comments);
                if(!_3lineCreditResponse.isStatus()){
                    throw new Exception(_3lineCreditResponse.getErrorDetails());
                }

                // buy airtime
                MagtiponFTResponse magtiponFtResponse = magtiponService.airtimeRecharge(customerDebitResponse.getPayload(), amount,paymentCode,mobile_nro );

                // Code "-1" triggers a status query, using the debit payload as reference and 2 as
                // its second argument. SUCCESS counts as success, HTTP_FAILURE counts as success
                // with a pending message, and any other status fails with the recharge
                // description.
                if(!magtiponFtResponse.isStatus()) {
                    if(magtiponFtResponse.getResponseCode().equalsIgnoreCase("-1")) {
                        MagtiponTSQStatus magtiponTSQStatus = magtiponService.checkTransactionStatus(customerDebitResponse.getPayload(), 2) ;

                        if (magtiponTSQStatus == MagtiponTSQStatus.SUCCESS) {
                            // do nothing
                        } else if (magtiponTSQStatus == MagtiponTSQStatus.HTTP_FAILURE){
                            finalStatusMessage="Transaction pending or processing";
                        }
                        else {
                            throw new Exception(magtiponFtResponse.getResponseDescription());
                        }
                    } else {
                        throw new Exception(magtiponFtResponse.getResponseDescription());
                    }

                }

            }
            catch(Exception ex) {
                errorMessage = ex.getMessage();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            // Failures are always processed, so reversals run even after the fragment is detached;
            // the success dialog appears only while the fragment is attached.
            if(isAdded() || !status) {
                if (status) {
                    finalStatusMessage = Utils.isNullOrEmpty(finalStatusMessage) ? getResources().getString(R.string.label_bill_airtime_ok) : finalStatusMessage;
                    new AlertDialog.Builder(getActivity()).setMessage(finalStatusMessage)
                            .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    returnToAirTimeFragment();
                                }
                            })
                            .show();
                }
                else {

                    // A payload number above zero means that step went through, so it is reversed.
                    // Both the debit and the 3line credit can be reversed after one failure.
                    if (Utils.getNumber(customerDebitResponse.getPayload()) > 0)
                        reverseTransaction(Utils.getNumber(customerDebitResponse.getPayload()));

                    if (Utils.getNumber(_3lineCreditResponse.getPayload()) > 0)
                        reverseTransaction(Utils.getNumber(_3lineCreditResponse.getPayload()));
                    // Past this point the code needs the activity and views, so a detached
                    // fragment stops after queuing its reversals.
                    if (!isAdded()) return;

                    // When IsSessionExpired reports expiry, no error dialog is shown here.
                    if( ! IsSessionExpired(errorMessage) ) {
                        new AlertDialog.Builder(getActivity()).setMessage(errorMessage)
                                .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        returnToAirTimeFragment();
                                    }
                                })
                                .show();
                    }

                    pb_icon.setVisibility(View.GONE);
                    toggleButtonState(bt_pay, true);
                }
            }
        }
    }

    /**
     * The id must be above zero before a ReverseTransaction task is started.
     */
    private void reverseTransaction(int transactionid){
        if(transactionid > 0) {
            new ReverseTransaction(restClient, altefenPref, transactionid).execute();
        }
    }

    /**
     * Replaces the content of R.id.frame with a new AirTimeFragment without adding to the back
     * stack, so Back does not return to this summary.
     */
    private void returnToAirTimeFragment(){

        AirTimeFragment airTimeFragment = new AirTimeFragment();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame, airTimeFragment);
        transaction.commit();
    }
}
