/*
 * Collects a mobile number and an airtime amount. These are combined with the network code, biller
 * name and product passed in as arguments. Continue sends all five values in a Bundle to
 * AirTimeMyAccountsFragment, which replaces this fragment in the frame with a back-stack entry, so
 * Back returns here.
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

import androidx.fragment.app.FragmentTransaction;

import com.altefen.R;
import com.altefen.bean.BankBean;
import com.altefen.bean.MyAccountBean;
import com.altefen.bean.ServicesBean;
import com.altefen.tools.Utils;

import java.util.ArrayList;

public class AirTimeEnterMobileFragment extends BaseFragment {
    private Button bt_continue;
    private EditText et_amount;
    private EditText et_mobile_nro;
    ProgressBar progress;

    private boolean waitButtonProcess = false;
    private ArrayList<ServicesBean> serviceBeanLst;
    private ArrayList<BankBean> lstData;
    private ServicesBean MobileNetworkBean_;
    ProgressBar pb_icon;
    private String authorization;
    private AltefenPref altefenPref;
    private ArrayList<MyAccountBean> lstAccountBean;
    private RelativeLayout rl_sel_trans_type;
    private String mobileNetworkCode, nameBiller, product;


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.airtime_enter_mobile_fragment,
                container, false);

        initRestClient();
        altefenPref = new AltefenPref(getActivity());

        pb_icon = (ProgressBar) rootView.findViewById(R.id.img_icon);
        bt_continue = (Button) rootView.findViewById(R.id.bt_continue);

        et_mobile_nro = (EditText) rootView.findViewById(R.id.et_mobile_nro);
        et_amount = (EditText) rootView.findViewById(R.id.et_amount);
        rl_sel_trans_type = (RelativeLayout) rootView.findViewById(R.id.rl_sel_trans_type);

        // Requires internet and non-empty amount and mobile fields. No numeric or length check is
        // made; if a check fails, the click does nothing.
        bt_continue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (Utils.haveInternet(getActivity())) {

                    if (et_amount.getText().toString().length() > 0
                            && et_mobile_nro.getText().toString().length() > 0) {

                        Bundle bundle = new Bundle();

                        // These three values are null when the fragment was created without
                        // arguments.
                        bundle.putString("mobileNetworkCode", mobileNetworkCode);
                        bundle.putString("nameBiller", nameBiller);
                        bundle.putString("product", product);
                        bundle.putString("mobile_nro", et_mobile_nro.getText().toString());
                        bundle.putString("amount", et_amount.getText().toString());

                        hideSoftKeyboard();

                        AirTimeMyAccountsFragment airTimeMyAccountsFragment = new AirTimeMyAccountsFragment();
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.frame, airTimeMyAccountsFragment);
                        // The arguments are attached before commit, so the next fragment has them
                        // when it creates its view.
                        airTimeMyAccountsFragment.setArguments(bundle);
                        // The back-stack entry lets Back restore this screen with its entered
                        // values.
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();

                    }

                }

            }
        });

        // The arguments are read after the listener is set, but before any click can happen, so
        // the listener always sees these values.
        if (this.getArguments() != null) {
            mobileNetworkCode = this.getArguments().getString(
                    "mobileNetworkCode");
            nameBiller = this.getArguments().getString("nameBiller");
            product = this.getArguments().getString("product");
        }
        changeTitle(R.string.label_buy_airtime);
        super.onViewCreated(rootView, savedInstanceState);

        return rootView;
    }

    /**
     * Does nothing when no view has focus. Otherwise it hides the keyboard using the focused
     * view's window token.
     */
    public void hideSoftKeyboard() {
        if (getActivity().getCurrentFocus() != null) {

            InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity()
                    .getCurrentFocus().getWindowToken(), 0);
        }

    }
}
