/*
 * Third step of bill payment: receives the chosen option and the biller name from the previous
 * step and shows a form for an account number and an amount. Continue moves on to
 * PayBills4Fragment only when the device has internet and both fields are filled in, and it passes
 * the option, the biller name and both typed values. If either check fails the tap does nothing
 * and shows no message.
 */
package com.altefen.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.altefen.R;
import com.altefen.bean.BankBean;
import com.altefen.bean.MyAccountBean;
import com.altefen.bean.ServicesBean;
import com.altefen.tools.Utils;

import java.util.ArrayList;

public class PayBills3Fragment extends BaseFragment {

    ProgressBar pb_icon;
    ProgressBar progress;
    private EditText et_mobile_nro;
    private EditText et_amount;
    private RelativeLayout rl_summary, rl_mobile_form, rl_sel_trans_type;
    private ArrayList<BankBean> lstData;
    private TextView tv_label_;
    private int amount;
    private String authorization;
    private String paymentCode;
    private String productName;
    private Button bt_continue, bt_pay;
    private TextView tv_reference_value, tv_biller_value, tv_product_value, tv_account_value,
            tv_amount_value;
    private AltefenPref altefenPref;
    private ArrayList<MyAccountBean> lstAccountBean;
    private ArrayList<ServicesBean> serviceBeanLst;
    /**
     * The ValueBean from the previous step, read under the key "ServicesBean" and passed on
     * unchanged.
     */
    private ServicesBean.ValueBean accountBean;
    private ServicesBean servicesBean;

    /**
     * The biller name from the previous step, kept only to be passed on to PayBills4Fragment.
     */
    private String s_tv_biller_value;

    private boolean waitButtonProcess = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       View myView = inflater.inflate(R.layout.paybills3_fragment, container, false);
       initRestClient();

        altefenPref = new AltefenPref(getActivity());
       pb_icon = (ProgressBar) myView.findViewById(R.id.img_icon);
       rl_mobile_form = (RelativeLayout) myView.findViewById(R.id.rl_mobile_form);
        bt_continue = (Button) myView.findViewById(R.id.bt_continue);
        bt_pay = (Button) myView.findViewById(R.id.bt_pay);
        tv_label_ = (TextView) myView.findViewById(R.id.tv_label_);
        // Default label, replaced with the account-number prompt when arguments are present.
        tv_label_.setText(R.string.label_select_biller);
        et_mobile_nro = (EditText) myView.findViewById(R.id.et_mobile_nro);
        et_amount = (EditText) myView.findViewById(R.id.et_amount);
        rl_summary = (RelativeLayout) myView.findViewById(R.id.rl_summary);
        tv_biller_value = (TextView) myView.findViewById(R.id.tv_biller_value);
        tv_product_value = (TextView) myView.findViewById(R.id.tv_product_value);
        tv_account_value = (TextView) myView.findViewById(R.id.tv_account_value);
        tv_amount_value = (TextView) myView.findViewById(R.id.tv_amount_value);
        rl_sel_trans_type = (RelativeLayout) myView.findViewById(R.id.rl_sel_trans_type);


        Bundle b = this.getArguments();
        if(b!=null) {

            accountBean = (ServicesBean.ValueBean) b.getSerializable("ServicesBean");
             s_tv_biller_value = (String) b.getSerializable("tv_biller_value");

            tv_label_.setText(R.string.label_enter_account_number);
            // The form is shown only when arguments exist; without them its visibility stays as
            // the layout sets it, and accountBean and s_tv_biller_value stay null.
            rl_mobile_form.setVisibility(View.VISIBLE);


        }


        bt_continue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no connection the tap is ignored.
                if (Utils.haveInternet(getActivity())) {

                    // Only emptiness is checked, and the amount is never parsed; for example,
                    // amount "50" and number "12345" are passed on as typed, while an empty field
                    // in either stops the step.
                    if(et_amount.getText().toString().length() > 0
                            && et_mobile_nro.getText().toString().length() > 0) {

                        Bundle b = new Bundle();
                        b.putSerializable("ServicesBean", accountBean);
                        b.putSerializable("tv_biller_value", s_tv_biller_value);
                        // Both typed values go on as Serializable Strings under "et_amount" and
                        // "et_mobile_nro", so the next step must read these keys as Strings.
                        b.putSerializable("et_amount", et_amount.getText().toString());
                        b.putSerializable("et_mobile_nro", et_mobile_nro.getText().toString());
                        PayBills4Fragment nextStep = new PayBills4Fragment();
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        nextStep.setArguments(b);
                        fragmentTransaction.replace(R.id.frame, nextStep);
                        // Back returns to this form with the typed values still in the fields.
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();

                    }

                }
            }
        });
        changeTitle(R.string.label_pay_bills);

        return myView;
    }

    @Override
    public void hideSoftKeyboard() {
        // Same focus check as in the previous step: without a focused view there is no window
        // token to hide the keyboard from.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }
}
