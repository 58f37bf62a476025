/*
 * Second step of bill payment: takes the ServicesBean passed in the arguments and lists its option
 * values without any network call. Tapping an option passes that ValueBean and the biller's name
 * on to PayBills3Fragment and puts this step on the back stack. Only the arguments and the list
 * are used in the flow here.
 */
package com.altefen.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.altefen.adapter.ServiceDataAdapter;
import com.altefen.bean.BankBean;
import com.altefen.bean.MyAccountBean;
import com.altefen.bean.ServicesBean;

import java.util.ArrayList;

public class PayBills2Fragment extends BaseFragment {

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
    ListView listAccount;
    ListView listPaymentAccount;
    private ArrayList<ServicesBean> serviceBeanLst;
    /**
     * Set only from the arguments; the click listener reads its name, so a tap needs the arguments
     * to have been given.
     */
    private ServicesBean servicesBean;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       View myView = inflater.inflate(R.layout.paybills2_fragment, container, false);
       initRestClient();
       listAccount = (ListView) myView.findViewById(R.id.listAccount);

        altefenPref = new AltefenPref(getActivity());
       pb_icon = (ProgressBar) myView.findViewById(R.id.img_icon);
       rl_mobile_form = (RelativeLayout) myView.findViewById(R.id.rl_mobile_form);
        bt_continue = (Button) myView.findViewById(R.id.bt_continue);
        bt_pay = (Button) myView.findViewById(R.id.bt_pay);
        tv_label_ = (TextView) myView.findViewById(R.id.tv_label_);
        // Default label, replaced by "Select " plus the biller name when arguments are present.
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

            // Read under the key "ServicesBean"; with a biller named "Water" the label reads
            // "Select Water".
            servicesBean = (ServicesBean) b.getSerializable("ServicesBean");
            String s_tv_biller_value = servicesBean.getName();

            listAccount.setVisibility(View.VISIBLE);
            tv_label_.setText("Select " + s_tv_biller_value);

            // The bean's own option values fill the list directly.
            myServiceSuccess2(servicesBean.getArrayOptionBean());


        }
        changeTitle(R.string.label_pay_bills);



        listAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
                // The chosen option is the row view's tag, a ValueBean, and it is stored under the
                // same "ServicesBean" key; PayBills3Fragment reads that key back as a ValueBean.
                ServicesBean.ValueBean tag = (ServicesBean.ValueBean) view.getTag();
                Bundle b = new Bundle();
                b.putSerializable("ServicesBean", tag);
                // The biller name is put in as a Serializable String and read back in the next
                // step with a String cast, so the key and type must stay the same on both sides.
                b.putSerializable("tv_biller_value", servicesBean.getName());
                PayBills3Fragment nextStep = new PayBills3Fragment();
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                nextStep.setArguments(b);
                fragmentTransaction.replace(R.id.frame, nextStep);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

            }
        });
        return myView;
    }

    @Override
    public void hideSoftKeyboard() {
        // getCurrentFocus can return null when no view has focus; the window token is taken from
        // the focused view, so the check comes first.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void myServiceSuccess2(ArrayList<ServicesBean.ValueBean> allOfferingLst) {
        // Once the fragment is detached there is no activity to build the adapter with, so the
        // list is left as is.
        if (getActivity() != null) {
            ServiceDataAdapter adapter = new ServiceDataAdapter(getActivity(), allOfferingLst);
            listAccount.setAdapter(adapter);
        }
    }
}
