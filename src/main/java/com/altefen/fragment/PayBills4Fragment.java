/*
 * Third step of a bill-payment flow: it receives the chosen service and the earlier steps' values
 * as arguments, lets the user pick the paying account, and hands everything on to
 * PayBills5Fragment. The mode comes from altefenPref.isLoginAgent(). A customer gets their own
 * accounts from MyAccount and taps one in the list. An agent types an account number, which
 * ValidateAccount checks when the field loses focus; on a match it chains GetCustomerBasicInfo and
 * enables the continue button. The background tasks share the lstAccountBean and myAccountBean
 * fields and toggle the continue button through SetContinueStatus.
 */
package com.altefen.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.altefen.R;
import com.altefen.adapter.MyAccountAdapter;
import com.altefen.bean.BankBean;
import com.altefen.bean.BasicCustomerInfo;
import com.altefen.bean.MyAccountBean;
import com.altefen.bean.ServicesBean;
import com.altefen.rest.ApiException;
import com.altefen.rest.RestException;
import com.altefen.services.AltefenService;
import com.altefen.tools.Utils;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

public class PayBills4Fragment extends BaseFragment {
    private EditText et_mobile_nro;
    private EditText et_amount, et_name;
    private int amount;
    private EditText et_bank_account;
    ProgressBar progress;
    private TextView tv_biller_value, tv_product_value, tv_account_value, tv_amount_value, tv_reference_value;
    private Button bt_continue, bt_continue2, bt_pay;
    private RelativeLayout rl_sel_trans_type, rl_account_selection, rl_button_continue2;


    private RelativeLayout rl_mobile_form;
    private RelativeLayout rl_summary;
    private String productName, paymentCode;
    private ArrayList<BankBean> lstData;
    private TextView tv_label_;
    private String authorization;
    private ServicesBean mobileNetworkBean;
    private ArrayList<ServicesBean> serviceBeanLst;
    private String accountNumber;
    ProgressBar progress_new;
    /**
     * These three strings are read from the arguments and passed on to the next step unchanged
     * under the same keys.
     */
    private String s_tv_biller_value;
    private String s_et_amount;
    private String s_et_mobile_nro;
    ProgressBar pb_icon;
    private boolean waitButtonProcess = false;
    ListView listPaymentAccount;
    /**
     * Written by ValidateAccount and MyAccount on their worker threads and read back in their
     * onPostExecute on the main thread.
     */
    private ArrayList<MyAccountBean> lstAccountBean;
    private MyAccountBean myAccountBean;
    /**
     * The service picked in an earlier step; its name and code fill productName and paymentCode.
     */
    private ServicesBean.ValueBean accountBean;
    private AltefenPref altefenPref;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.paybills4_fragment, container, false);
        // Must run before any background task here, since every AltefenService is built with
        // restClient.
        initRestClient();
        listPaymentAccount = (ListView) rootView.findViewById(R.id.listPaymentAccount);
        // Created before the isLoginAgent check below and before any task, all of which need it.
        altefenPref = new AltefenPref(getActivity());
        pb_icon = (ProgressBar) rootView.findViewById(R.id.img_icon);
        progress_new = (ProgressBar) rootView.findViewById(R.id.progress_new);
        rl_mobile_form = (RelativeLayout) rootView.findViewById(R.id.rl_mobile_form);
        bt_continue = (Button) rootView.findViewById(R.id.bt_continue);
        bt_continue2 = (Button) rootView.findViewById(R.id.bt_continue2);
        bt_pay = (Button) rootView.findViewById(R.id.bt_pay);
        tv_label_ = (TextView) rootView.findViewById(R.id.tv_label_);
        tv_label_.setText(R.string.label_select_biller);
        et_mobile_nro = (EditText) rootView.findViewById(R.id.et_mobile_nro);
        et_amount = (EditText) rootView.findViewById(R.id.et_amount);
        et_name = (EditText) rootView.findViewById(R.id.et_name);
        et_bank_account = (EditText) rootView.findViewById(R.id.et_bank_account_number);
        rl_summary = (RelativeLayout) rootView.findViewById(R.id.rl_summary);
        tv_biller_value = (TextView) rootView.findViewById(R.id.tv_biller_value);
        tv_product_value = (TextView) rootView.findViewById(R.id.tv_product_value);
        tv_account_value = (TextView) rootView.findViewById(R.id.tv_account_value);
        tv_amount_value = (TextView) rootView.findViewById(R.id.tv_amount_value);
        rl_sel_trans_type = (RelativeLayout) rootView.findViewById(R.id.rl_sel_trans_type);
        rl_account_selection = (RelativeLayout) rootView.findViewById(R.id.rl_account_selection);
        rl_button_continue2 = (RelativeLayout) rootView.findViewById(R.id.rl_button_continue2);
        // Agents enter an account number by hand and need the second continue button. Customers
        // pick from their own account list instead, so the manual entry area is hidden.
        if (altefenPref.isLoginAgent()) {
            listPaymentAccount.setVisibility(View.GONE);
            rl_account_selection.setVisibility(View.VISIBLE);
            rl_button_continue2.setVisibility(View.VISIBLE);
            // Starts disabled; only a successful account lookup enables it.
            SetContinueStatus(false);
        } else {
            rl_button_continue2.setVisibility(View.GONE);
            listPaymentAccount.setVisibility(View.VISIBLE);
            rl_account_selection.setVisibility(View.GONE);
        }

        // Without arguments the form and the biller label set above are left as they are, and no
        // account list is loaded.
        Bundle extras = getArguments();
        if (extras != null) {
            accountBean = (ServicesBean.ValueBean) extras.getSerializable("ServicesBean");
            s_tv_biller_value = (String) extras.getSerializable("tv_biller_value");
            s_et_amount = (String) extras.getSerializable("et_amount");
            s_et_mobile_nro = (String) extras.getSerializable("et_mobile_nro");
            // accountBean is dereferenced right away, so any arguments bundle must carry
            // "ServicesBean".
            productName = accountBean.getName();
            paymentCode = accountBean.getCode();
            rl_mobile_form.setVisibility(View.GONE);
            tv_label_.setText(R.string.label_select_payment_ac);
            hideSoftKeyboard();
            // Only customers load accounts now; agents wait until a typed number loses focus.
            if (!altefenPref.isLoginAgent()) {
                myAccount();
            }
        }

        changeTitle(R.string.label_pay_bills);
        // Losing focus is the only trigger for validation; with no connection nothing happens and
        // the button stays in its current state.
        et_bank_account.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    accountNumber = et_bank_account.getText().toString();
                    if (Utils.haveInternet(getActivity()))
                        new ValidateAccount().execute();
                }
            }
        });
        // Clears the shown holder name as soon as the user touches the field, so a name from an
        // earlier lookup isn't left beside a number being edited. Returning false lets the
        // EditText still handle the touch.
        et_bank_account.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                et_name.setText("");
                return false;
            }
        });
        // Same view as found earlier; the click listener is attached to it here.
        listPaymentAccount = (ListView) rootView.findViewById(R.id.listPaymentAccount);
        listPaymentAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> arg0, View arg1,
                                    int selectedIndex, long arg3) {
                // The account comes from the tapped row view's tag, not from the adapter by
                // position, so it depends on MyAccountAdapter setting that tag.
                MyAccountBean selectedObj = (MyAccountBean) arg1.getTag();
                Bundle b = new Bundle();
                b.putSerializable("MyAccountBean", selectedObj);
                b.putSerializable("ServicesBean", accountBean);
                b.putSerializable("tv_biller_value", s_tv_biller_value);
                b.putSerializable("et_amount", s_et_amount);
                b.putSerializable("et_mobile_nro", s_et_mobile_nro);
                // Replacing the content of R.id.frame and adding the step to the back stack lets
                // Back return to this selection.
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                PayBills5Fragment nextStep = new PayBills5Fragment();
                nextStep.setArguments(b);
                ft.replace(R.id.frame, nextStep);
                ft.addToBackStack(null);
                ft.commit();

            }
        });
        bt_continue2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the same bundle keys as the list click path, so PayBills5Fragment reads
                // one format from either mode.
                Bundle b = new Bundle();
                // myAccountBean is only set when account validation succeeds. Until then the
                // button stays disabled by SetContinueStatus, which is what guards it.
                b.putSerializable("MyAccountBean", myAccountBean);
                b.putSerializable("ServicesBean", accountBean);
                b.putSerializable("tv_biller_value", s_tv_biller_value);
                b.putSerializable("et_amount", s_et_amount);
                b.putSerializable("et_mobile_nro", s_et_mobile_nro);
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                PayBills5Fragment nextStep = new PayBills5Fragment();
                nextStep.setArguments(b);
                ft.replace(R.id.frame, nextStep);
                ft.addToBackStack(null);
                ft.commit();

            }
        });
        return rootView;
    }

    @Override
    public void hideSoftKeyboard() {
        // With no focused view there is no window token, so the keyboard is left alone.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Converts a RestException from restClient.getCommon into an ApiException that keeps the
     * original as its cause.
     */
    private InputStream runGet(final String api, final String queryParam) throws ApiException, FileNotFoundException {
        try {
            return restClient.getCommon(api, queryParam);
        } catch (final RestException e) {
            throw new ApiException(e.getMessage(), e);
        }
    }

    /**
     * Looks the typed account number up; the first account found becomes the paying account.
     */
    private class ValidateAccount extends AsyncTask<String, Void, Boolean> {

        /**
         * Stays null when the search succeeds but finds nothing, so IsSessionExpired then receives
         * null.
         */
        String errorMessage;

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Uses the accountNumber field captured when focus was lost, not a task parameter.
                lstAccountBean = new AltefenService(altefenPref, restClient).SearchAccount(accountNumber);
            } catch (Exception e) {
                errorMessage = e.getMessage();
                return false;
            }
            // An empty result counts as failure, and it takes the same "not found" path as an
            // exception.
            return !lstAccountBean.isEmpty();
        }

        protected void onPreExecute() {
            pb_icon.setVisibility(View.VISIBLE);
            progress_new.setVisibility(View.VISIBLE);
        }

        protected void onPostExecute(Boolean result) {
            // The fragment may have been detached while the lookup ran, and getString and the
            // views would then be unusable.
            if (PayBills4Fragment.this.isAdded()) {
                pb_icon.setVisibility(View.GONE);
                progress_new.setVisibility(View.GONE);
                if (result) { //success
                    // With several matches, only the first becomes the paying account.
                    myAccountBean = lstAccountBean.get(0);
                    // Also fills the account list, although in agent mode that list is hidden.
                    myAccountSuccess(lstAccountBean);
                    et_name.setText(myAccountBean.getAccountName());
                    // Enabled optimistically; GetCustomerBasicInfo may disable it again if its
                    // call fails.
                    SetContinueStatus(true);
                    // Uses the account number from the match, not the raw text typed.
                    new GetCustomerBasicInfo(myAccountBean.getAccountNumber()).execute();
                } else {
                    if (!IsSessionExpired(errorMessage)) {
                        et_name.setText(getString(R.string.label_account_not_found));
                        SetContinueStatus(false);
                    }
                }
            }
        }
    }

    private void myAccount() {
        if (Utils.haveInternet(getActivity())) {
            new MyAccount().execute();
        }
    }

    /**
     * Dims the button to 30% opacity as well as disabling it, so the locked state is visible; true
     * restores full opacity.
     */
    public void SetContinueStatus(boolean bSetValue) {

        if (bSetValue) {
            bt_continue2.setAlpha(1);
            bt_continue2.setEnabled(true);
        } else {
            bt_continue2.setAlpha(0.3f);
            bt_continue2.setEnabled(false);
        }
    }

    /**
     * Fetches basic customer details for the validated account and saves them in preferences; a
     * failure disables continue and shows an error dialog.
     */
    private class GetCustomerBasicInfo extends AsyncTask<String, Void, Boolean> {
        BasicCustomerInfo info;
        String errorDetails = "";
        /**
         * Shadows the fragment's accountNumber field; this task only uses the value given to its
         * constructor.
         */
        String accountNumber = "";

        public GetCustomerBasicInfo(String accountNumber) {
            this.accountNumber = accountNumber;
        }

        @Override
        protected Boolean doInBackground(String[] params) {
            try {
                AltefenService altefenSrev = new AltefenService(altefenPref, restClient);
                this.info = altefenSrev.GetCustomerBasicInfo(accountNumber);
                return true;

            } catch (Exception e) {
                errorDetails = e.getMessage();
                return false;
            }

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Success is judged by errorDetails, not by result: it starts as "" and only an
            // exception fills it. For example, a thrown "timeout" makes it non-empty and takes the
            // error branch, while a normal return leaves "" and reaches the else branch.
            if (!errorDetails.isEmpty()) {
                //not success
                SetContinueStatus(false);
                if (!IsSessionExpired(errorDetails)) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.label_error))
                            .setMessage("An error occurred while fetching customer details.")
                            .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.cancel();
                                }
                            }).show();
                }
            } else {
                //success
                SetContinueStatus(true);
                // Stores the fetched details so later steps can read them from preferences.
                altefenPref
                        .setBasicCustomerInfo(info);
            }
        }
    }

    /**
     * Loads the signed-in customer's own accounts into the selectable list.
     */
    private class MyAccount extends AsyncTask<String, Void, Boolean> {

        String errorMessage;

        @Override
        protected Boolean doInBackground(String... params) {
            AltefenService altefenSrev;
            try {
                altefenSrev = new AltefenService(altefenPref, restClient);
                lstAccountBean = altefenSrev.GetMyAccounts(true);

            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
                return false;
            }
            return true;
        }

        protected void onPreExecute() {
            pb_icon.setVisibility(View.VISIBLE);
        }

        protected void onPostExecute(Boolean result) {

            // The spinner is hidden before the isAdded check, so it is cleared even when the
            // result is then dropped.
            pb_icon.setVisibility(View.GONE);
            if (!isAdded()) return;
            if (result) { //success
                myAccountSuccess(lstAccountBean);
            } else {
                if (!IsSessionExpired(errorMessage)) {
                    // Shows the exception's message as it is, which may be null.
                    showAlert(getContext(), getString(R.string.label_error), errorMessage);
                }
            }
        }
    }

    /**
     * A new adapter replaces the old one on every call, so the latest result always fully replaces
     * the list contents.
     */
    private void myAccountSuccess(ArrayList<MyAccountBean> lstData) {
        MyAccountAdapter myAdapter = new MyAccountAdapter(getActivity(), lstData);
        listPaymentAccount.setAdapter(myAdapter);
    }

}
