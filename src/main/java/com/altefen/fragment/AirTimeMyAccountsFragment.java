/*
 * Lets the user choose the account that pays for an airtime purchase, then opens
 * AirTimeSummaryFragment with the arguments received from the previous screen plus that account's
 * number and customer name. altefenPref.isLoginAgent() picks one of two modes in onCreateView. An
 * agent types an account number; losing focus starts ValidateAccount, whose first match becomes
 * myAccountBean and triggers GetCustomerBasicInfo before the continue button moves on. Other users
 * see their own accounts, loaded by the MyAccount task, and tap one. The tasks write
 * lstAccountBean and myAccountBean, and the click handlers read them.
 */
package com.altefen.fragment;

import android.app.Activity;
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

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.altefen.R;
import com.altefen.adapter.MyAccountAdapter;
import com.altefen.bean.BasicCustomerInfo;
import com.altefen.bean.MyAccountBean;
import com.altefen.rest.ApiException;
import com.altefen.rest.RestException;
import com.altefen.services.AltefenService;
import com.altefen.tools.Utils;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

public class AirTimeMyAccountsFragment extends BaseFragment {
    ListView listAccount;
    ProgressBar pb_icon,progress_new;
    private RelativeLayout rl_sel_trans_type;
    private String authorization;
    private ArrayList<MyAccountBean> lstAccountBean;
    public Button bt_continue2;
    private AltefenPref altefenPref;
    private RelativeLayout rl_account_selection,rl_button_continue2;
    private MyAccountBean myAccountBean;
    private TextView tv_label_;
    private EditText et_name,et_bank_account;
    /**
     * Apart from accountNumber, which holds the agent's typed entry, these hold the argument
     * strings received from the previous screen and are passed on unchanged to the summary.
     */
    private String accountNumber,mobileNetworkCode,nameBiller,product,mobile_nro,amount;

    public AirTimeMyAccountsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.airtime_myaccount_fragment, container, false);
        initRestClient();
        altefenPref = new AltefenPref(getActivity());
        pb_icon = (ProgressBar) v.findViewById(R.id.img_icon);
        progress_new = (ProgressBar) v.findViewById(R.id.progress_new);
        tv_label_ = (TextView) v.findViewById(R.id.tv_label_);
        listAccount = (ListView) v.findViewById(R.id.listAccount);
        et_name = (EditText) v.findViewById(R.id.et_name);
        et_bank_account = (EditText) v.findViewById(R.id.et_bank_account_number);
        bt_continue2 = (Button) v.findViewById(R.id.bt_continue2);
        rl_sel_trans_type = (RelativeLayout) v.findViewById(R.id.rl_sel_trans_type);
        rl_account_selection = (RelativeLayout) v.findViewById(R.id.rl_account_selection);
        rl_button_continue2 = (RelativeLayout) v.findViewById(R.id.rl_button_continue2);
        // Agent mode hides the account list and shows the typed-account form with continue
        // disabled, and it stays off until an account validates.
        if(altefenPref.isLoginAgent()){
            listAccount.setVisibility(View.GONE);
            rl_account_selection.setVisibility(View.VISIBLE);
            rl_button_continue2.setVisibility(View.VISIBLE);
            SetContinueStatus(false);
        }else{
            rl_button_continue2.setVisibility(View.GONE);
            listAccount.setVisibility(View.VISIBLE);
            rl_account_selection.setVisibility(View.GONE);
        } changeTitle(R.string.label_buy_airtime);


        listAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {

                // The row tag supplies the chosen account; this local bean shadows the field
                // myAccountBean, which only the agent's continue button reads.
                MyAccountBean myAccountBean = (MyAccountBean) v.getTag();

                Bundle arguments = new Bundle();
                // The account fields come from the tapped row and the other five from this
                // fragment's arguments.
                arguments.putString("mobileNetworkCode", mobileNetworkCode);
                arguments.putString("nameBiller", nameBiller);
                arguments.putString("product", product);
                arguments.putString("mobile_nro",mobile_nro);
                arguments.putString("amount",amount);

                arguments.putString("accountNumber", myAccountBean.getAccountNumber());
                arguments.putString("customerName", myAccountBean.getCustomerName());

                BaseFragment summaryFragment = new AirTimeSummaryFragment();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                summaryFragment.setArguments(arguments);
                ft.replace(R.id.frame, summaryFragment);
                ft.addToBackStack(null);
                ft.commit();


            }
        });
        // Without arguments these fields stay null, and null strings are forwarded to the summary.
        if (getArguments() != null) {
            mobileNetworkCode = getArguments().getString("mobileNetworkCode");
            mobile_nro = getArguments().getString("mobile_nro");
            amount = getArguments().getString("amount");
            nameBiller = getArguments().getString("nameBiller");
            product = getArguments().getString("product");
        }
        // Only non-agents load their own accounts; in agent mode the list is filled only by a
        // search.
        if (!altefenPref.isLoginAgent()) {
           myAccount();
        }
        et_bank_account.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Validation runs when the account field loses focus and uses whatever text it
                // holds, an empty one included. With no connection nothing starts and the button
                // keeps its last state.
                if (hasFocus == false) {
                    accountNumber = et_bank_account.getText().toString();
                    if (Utils.haveInternet(getActivity()))
                        new ValidateAccount().execute();
                }
            }
        });
        et_bank_account.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Clears the name shown for the previously validated account as soon as the field
                // is touched. Returning false lets the EditText still handle the touch for focus
                // and cursor.
                et_name.setText("");
                return false;
            }

        });
        bt_continue2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle arguments = new Bundle();
                arguments.putString("mobileNetworkCode", mobileNetworkCode);
                arguments.putString("nameBiller", nameBiller);
                arguments.putString("product", product);
                arguments.putString("mobile_nro",mobile_nro);
                arguments.putString("amount",amount);

                // In agent mode the button starts disabled and is enabled only after
                // ValidateAccount has set myAccountBean, so this reads the validated first match.
                arguments.putString("accountNumber", myAccountBean.getAccountNumber());
                arguments.putString("customerName", myAccountBean.getCustomerName());

                BaseFragment summaryFragment = new AirTimeSummaryFragment();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                summaryFragment.setArguments(arguments);
                ft.replace(R.id.frame, summaryFragment);
                ft.addToBackStack(null);
                ft.commit();
            }

        });

        return v;
    }

    @Override
    public void hideSoftKeyboard() {
        // The keyboard is hidden only when some view has focus, because that view's window token
        // is needed.
        if(getActivity().getCurrentFocus() != null) {

            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }
    /**
     * Wraps a RestException in an ApiException that keeps it as the cause.
     */
    private InputStream runGet(String url, String authorization) throws ApiException, FileNotFoundException {
        try {
            return restClient.getCommon(url, authorization);
        } catch (RestException e) {
            throw new ApiException(e.getMessage(), e);
        }
    }


    private void myAccount() {
        if (Utils.haveInternet(getActivity()))
            new MyAccount().execute();
    }

    /**
     * Sets the button to 30% opacity as well as disabling it, so its state shows on screen.
     */
    public void SetContinueStatus(boolean isOK) {

        if (isOK) {
            bt_continue2.setAlpha(1);
            bt_continue2.setEnabled(true);
        } else {
            bt_continue2.setAlpha((float) .3);
            bt_continue2.setEnabled(false);

        }
    }
    /**
     * Looks up customer details for one account number, which is given to the constructor rather
     * than to execute().
     */
    private class GetCustomerBasicInfo extends AsyncTask<String, Void, Boolean> {
        String errorDetails = "";
        BasicCustomerInfo info;
        String accountNumber = "";

        public GetCustomerBasicInfo(String accountNumber) {
            this.accountNumber = accountNumber;
        }

        @Override
        protected Boolean doInBackground(String... params) {

            try {
                AltefenService service = new AltefenService(altefenPref, restClient);
                // On any exception info stays null and errorDetails takes the message.
                info = service.GetCustomerBasicInfo(accountNumber);
                return true;
            } catch (Exception e) {
                errorDetails = e.getMessage();
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            pb_icon.setVisibility(View.VISIBLE);
            progress_new.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            pb_icon.setVisibility(View.GONE);
            progress_new.setVisibility(View.GONE);
            // Success is judged by whether errorDetails was filled, not by the returned flag. An
            // error disables continue even though ValidateAccount has already enabled it.
            if (!errorDetails.isEmpty()) {
                SetContinueStatus(false);
                // The dialog is skipped when IsSessionExpired returns true for the message, and
                // its text is fixed rather than the exception message.
                if (!IsSessionExpired(errorDetails)) {
                    AlertDialog dialog = new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.label_error)).setMessage("An error occurred while fetching customer details.")
                            .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).show();
                }
            } else {
                SetContinueStatus(true);
                // The looked-up customer is kept in altefenPref, not in this fragment.
                altefenPref.setBasicCustomerInfo(info);
            }
        }
    }

    private class ValidateAccount extends AsyncTask<String, Void, Boolean> {

        String errorMessage;

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // The search result replaces lstAccountBean. An empty result counts as failure and
                // leaves errorMessage null.
                lstAccountBean = new AltefenService(altefenPref, restClient).SearchAccount(accountNumber);
            } catch (Exception e) {
                errorMessage = e.getMessage();
                return false;
            }
            return !lstAccountBean.isEmpty();
        }

        @Override
        protected void onPreExecute() {
            pb_icon.setVisibility(View.VISIBLE);
            progress_new.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            pb_icon.setVisibility(View.GONE);
            progress_new.setVisibility(View.GONE);
            // Nothing is touched once the fragment is detached, since getActivity and getString
            // need it.
            if (!isAdded()) {
                //Not added to fragment
            } else {
                if (success) {
                    //Setting default account
                    myAccountBean = lstAccountBean.get(0);
                    MyAccountAdapter myAccountAdapter = new MyAccountAdapter(getActivity(), lstAccountBean);
                    listAccount.setAdapter(myAccountAdapter);
                    //Setting default value to name textbox
                    et_name.setText(myAccountBean.getAccountName());
                    // The customer lookup runs while the button is already enabled on the next
                    // line, and a failed lookup turns it off again.
                    new GetCustomerBasicInfo(myAccountBean.getAccountNumber()).execute();
                    SetContinueStatus(true);
                } else {
                    //Account not found
                    if (!IsSessionExpired(errorMessage)) {
                        // A thrown error and an empty result both land here. Unless
                        // IsSessionExpired returns true, the name field shows a not-found label
                        // and continue is disabled.
                        et_name.setText(getString(R.string.label_account_not_found));
                        SetContinueStatus(false);
                    }
                }
            }
        }
    }


    private class MyAccount extends AsyncTask<String, Void, Boolean> {

        String errorMessage;

        @Override
        protected Boolean doInBackground(String... params) {
            //get myaccount array

            try {

                AltefenService service = new AltefenService(altefenPref, restClient);
                // The list is written here on the worker thread and read in onPostExecute on the
                // main thread.
                lstAccountBean = service.GetMyAccounts(true);

            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
                return false;
            }
            return true;

        }

        @Override
        protected void onPreExecute() {
            pb_icon.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            pb_icon.setVisibility(View.GONE);
            // Returning early when detached avoids calling getActivity for the adapter and
            // getString for the alert.
            if (!isAdded()) return;
            if (success) {

                MyAccountAdapter myAccountAdapter = new MyAccountAdapter(getActivity(), lstAccountBean);
                listAccount.setAdapter(myAccountAdapter);

            } else {

                if (!IsSessionExpired(errorMessage)) {
                    // Failures show the exception message through showAlert unless
                    // IsSessionExpired returns true for it.
                    showAlert(getContext(), getString(R.string.label_error), errorMessage);
                }
            }

        }
    }
}
