/*
 * Runs a bill-payment flow inside one layout by switching panels on and off. A background task
 * fetches the service catalogue, keeps only non-recharge services and fills the biller list.
 * Picking a biller hands it to PayBills2Fragment. Picking a product from listAccount shows the
 * account-number and amount form, and Continue hides it and loads the user's accounts into
 * listPaymentAccount. Picking one of those fills the transaction summary. The fields billerBean,
 * productName, paymentCode and _amount carry choices between steps. Both AsyncTasks write results
 * to fields on a background thread and read them back on the UI thread in onPostExecute.
 */
package com.altefen.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.altefen.R;
import com.altefen.adapter.MyAccountAdapter;
import com.altefen.adapter.ServiceAdapter;
import com.altefen.bean.BankBean;
import com.altefen.bean.MyAccountBean;
import com.altefen.bean.ServicesBean;
import com.altefen.services.AltefenService;
import com.altefen.tools.Common;
import com.altefen.tools.Utils;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayBillsFragment extends BaseFragment {
    private Button bt_continue,bt_pay;
    private EditText et_mobile_nro,et_amount;
    private RelativeLayout rl_summary,rl_mobile_form,rl_sel_trans_type;
    ListView listPaymentAccount;
    private TextView tv_label_,tv_biller_value,tv_product_value,tv_account_value,tv_amount_value;
    private ArrayList<ServicesBean> serviceBeanLst;
    ListView list;
    private ArrayList<MyAccountBean> lstAccountBean;
    private ArrayList<BankBean> lstData;
    ListView listAccount;
    ProgressBar progress,pb_icon;
    private  ServicesBean billerBean;
    /**
     * Name and code of the product last picked in listAccount; both stay null until such a pick.
     */
    private String productName,paymentCode;
    /**
     * Amount parsed from et_amount when a payment account is picked; for example, the text 150.50
     * gives 150.5.
     */
    private double _amount;
    private AltefenPref altefenPref;
    /**
     * Set by the Services task on its background thread from the request timestamp.
     */
    private String authorization;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.paybills_fragment, container, false);

        // restClient has to exist before servicesAPI() starts a task that uses it.
        initRestClient();
        altefenPref = new AltefenPref(getActivity());


        // pb_icon must be bound before servicesAPI(), because AsyncTask.execute runs onPreExecute
        // on this thread right away, and that method shows pb_icon.
        pb_icon =(ProgressBar)view.findViewById(R.id.img_icon);
        rl_mobile_form=(RelativeLayout)view.findViewById(R.id.rl_mobile_form);
        rl_sel_trans_type=(RelativeLayout)view.findViewById(R.id.rl_sel_trans_type);
        bt_continue=(Button)view.findViewById(R.id.bt_continue);
        bt_pay =(Button)view.findViewById(R.id.bt_pay);
        tv_label_=(TextView)view.findViewById(R.id.tv_label_);tv_label_.setText(R.string.label_select_biller);
        et_mobile_nro=(EditText)view.findViewById(R.id.et_mobile_nro);
        et_amount=(EditText)view.findViewById(R.id.et_amount);
        rl_summary=(RelativeLayout)view.findViewById(R.id.rl_summary);
        tv_biller_value=(TextView)view.findViewById(R.id.tv_biller_value);
        tv_product_value=(TextView)view.findViewById(R.id.tv_product_value);
        tv_account_value=(TextView)view.findViewById(R.id.tv_account_value);
        tv_amount_value=(TextView)view.findViewById(R.id.tv_amount_value);rl_sel_trans_type=(RelativeLayout)view.findViewById(R.id.rl_sel_trans_type);
        // The listener uses listPaymentAccount, which is assigned further down; this works because
        // a click cannot arrive until onCreateView has returned.
        bt_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Utils.haveInternet(getActivity())){
                }
                else if( et_amount.getText().toString().length()>0 && et_mobile_nro.getText().toString().length()>0){
                    rl_mobile_form.setVisibility(View.GONE);
                    listPaymentAccount.setVisibility(View.VISIBLE);
                    tv_label_.setText(R.string.label_select_payment_ac);

                    hideSoftKeyboard();
                    myAccount();
                }

            }
        });
        // The task starts before list is bound below. That is fine because onPostExecute is posted
        // to this same main thread, so it runs only after onCreateView returns.
        servicesAPI();
        changeTitle(R.string.label_pay_bills);

        list=(ListView)view.findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row's tag must be a ServicesBean, or the cast throws.
                billerBean = (ServicesBean)view.getTag();

                gotoPayBills2(billerBean);
            }
        });

        listPaymentAccount=(ListView)view.findViewById(R.id.listPaymentAccount);
        listPaymentAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row's tag must be a MyAccountBean, or the cast throws.
                MyAccountBean  accountBean = (MyAccountBean)view.getTag();
                tv_label_.setText(R.string.label_transaction_summary);

                // Both list panels are hidden so that only the summary shows; its values come from
                // the form text, this account, billerBean and productName.
                listAccount.setVisibility(View.GONE);
                listPaymentAccount.setVisibility(View.GONE);
                rl_summary.setVisibility(View.VISIBLE);

                tv_amount_value.setText(et_amount.getText().toString());
                if(et_amount.getText().toString() != null){
                    _amount = Double.parseDouble(et_amount.getText().toString());
                }

                tv_account_value.setText(accountBean.getAccountNumber());
                // billerBean holds the biller last picked from list, and productName holds
                // the product picked from listAccount.
                tv_biller_value.setText(billerBean.getName());
                tv_product_value.setText(productName);
            }
        });

        listAccount=(ListView)view.findViewById(R.id.listAccount);
        listAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                tv_label_.setText(R.string.label_enter_account_number);
                listAccount.setVisibility(View.GONE);
                rl_mobile_form.setVisibility(View.VISIBLE);

                // The tag must be a ServicesBean.ValueBean; its name and code stay in fields after
                // the list is hidden.
                ServicesBean.ValueBean valueBean = (ServicesBean.ValueBean)view.getTag();
                productName =valueBean.getName();
                paymentCode = valueBean.getCode();
            }
        });

        Utils.getTimeStamp();

        return view;
    }

    private void gotoPayBills2( ServicesBean billerBean)
    {
        Bundle bundle = new Bundle();
        // The receiving fragment has to read the same key, and putSerializable requires
        // ServicesBean to be Serializable.
        bundle.putSerializable("ServicesBean",billerBean);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment fragment = new PayBills2Fragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        fragment.setArguments(bundle);
        // The content of R.id.frame is replaced and the transaction is added to the back stack, so
        // Back returns to this fragment.
        transaction.replace(R.id.frame, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }
    @Override
    public void hideSoftKeyboard() {
        // The keyboard is hidden only when some view has focus, because that view's window token
        // is needed for the call.
        if(getActivity().getCurrentFocus()!=null){
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    private  void servicesAPI()
    {
        // Without a connection, no request is made and the biller list stays empty.
        if(Utils.haveInternet(getActivity()))
        {
            new Services().execute();
        }
    }
    private class Services extends AsyncTask<String , Void ,Boolean> {
        boolean validResponse = false;
        String timestamp = null;
        @Override
        protected Boolean doInBackground(String... params) {

            try {

                timestamp =Utils.getTimeStamp();
                // The same timestamp is used to build the authorization and is sent with the
                // request.
                authorization = getAuthorization(timestamp, altefenPref);

                String url = Common.urlMagtipon + Common.urlServices ;

                // Any exception from the request or from parsing is caught below and becomes a
                // false result, leaving the biller list unfilled.
                InputStream is = restClient.getCommon2(url, authorization, timestamp);
                serviceBeanLst=handleServices(is);


            }
            catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;

        }

        @Override
        protected void onPreExecute() {
            pb_icon.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            pb_icon.setVisibility(View.GONE);
            if (result) {
                // The list is filled only on success; on failure, only the progress indicator
                // changes.
                myServiceSuccess(serviceBeanLst);
            }

        }
    }
    /**
     * Parses the response's Services array into ServicesBean objects. For example, Services
     * holding one entry with Name Water, IsRecharge false and one option (Name Basic, Code C1,
     * Amount 500, IsFixedAmount true) gives one ServicesBean Water with one ValueBean. A service
     * with IsRecharge true adds nothing. A missing Services key gives an empty list, missing names
     * and codes become null, a missing Amount becomes 0 and missing flags become false.
     */
    public ArrayList<ServicesBean> handleServices(InputStream is) throws JSONException
    {
        ArrayList<ServicesBean> serviceBeanList= new ArrayList<ServicesBean>();
        JSONObject jsonObj;
        String result = Utils.convertStreamToString(is);
        Log.i("Result  ", result);
        jsonObj = new JSONObject(result);
        if (!jsonObj.isNull("Services") && jsonObj.getString("Services")!=null) {
            String servicesInfo = jsonObj.getString("Services");
            JSONArray jArray = new JSONArray(servicesInfo);
            ArrayList<ServicesBean.ValueBean> valueBeanArrayList= null ;
            for(int i=0; i < jArray.length(); i++) {
                JSONObject jObject = jArray.getJSONObject(i);
                ServicesBean serviceBean= new ServicesBean();

                String serviceName = null;
                if (!jObject.isNull("Name") && jObject.getString("Name")!=null) {
                    serviceName = jObject.getString("Name");
                }

                boolean IsRecharge = false;
                if (!jObject.isNull("IsRecharge")) {
                    IsRecharge = jObject.getBoolean("IsRecharge");
                }

                valueBeanArrayList= new ArrayList<ServicesBean.ValueBean>();
                if (!jObject.isNull("Options") && jObject.getString("Options")!=null) {
                    String optionsInfo = jObject.getString("Options");
                    JSONArray jOptionarray = new JSONArray(optionsInfo);
                    for(int j=0; j < jOptionarray.length(); j++) {
                        JSONObject joptions = jOptionarray.getJSONObject(j);
                        ServicesBean.ValueBean valueBean;
                        // ValueBean is an inner class, so a throwaway ServicesBean is created only
                        // to supply its enclosing instance.
                        valueBean=new ServicesBean().new ValueBean();

                        String optionName = null;
                        if (!joptions.isNull("Name") && joptions.getString("Name")!=null) {
                            optionName = joptions.getString("Name");
                        }

                        String optionCode = null;
                        if (!joptions.isNull("Code") && joptions.getString("Code")!=null) {
                            optionCode = joptions.getString("Code");
                        }

                        int optionAmount = 0;
                        if (!joptions.isNull("Amount") && joptions.getString("Amount")!=null) {
                            // getInt truncates a value such as 12.5 to 12, and throws
                            // JSONException for non-numeric text, which aborts the whole parse.
                            optionAmount = joptions.getInt("Amount");
                        }

                        boolean optionIsFixedAmount = false;
                        if (!joptions.isNull("IsFixedAmount")) {
                            optionIsFixedAmount = joptions.getBoolean("IsFixedAmount");
                        }

                        // Options of recharge services are read but not kept.
                        if (!IsRecharge) {
                            valueBean.setName(optionName);
                            valueBean.setAmount(optionAmount);
                            valueBean.setCode(optionCode);
                            valueBean.setFixedAmount(optionIsFixedAmount);
                            valueBeanArrayList.add(valueBean);
                        }
                    }
                }

                // recharge services are left out of the bills list
                if (!IsRecharge) {
                    serviceBean.setArrayOptionBean(valueBeanArrayList);
                    serviceBean.setName(serviceName);
                    serviceBean.setRecharge(IsRecharge);
                    serviceBeanList.add(serviceBean);
                }
            }
        }

        return serviceBeanList;
    }
    private void myServiceSuccess(ArrayList<ServicesBean> serviceBeanList)
    {
        // The update is skipped when the fragment has lost its activity before the task finished.
        if (getActivity() != null) {
            ServiceAdapter adapter = new ServiceAdapter(getActivity(), serviceBeanList);
            list.setAdapter(adapter);
        }

    }
    private  void myAccount()
    {
        if(Utils.haveInternet(getActivity()))
        {
            new MyAccount().execute();
        }
    }
    private class MyAccount extends AsyncTask<String , Void ,Boolean> {
        String errorMessage;
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // GetMyAccounts is called with true, and its result replaces lstAccountBean from
                // this background thread.
                lstAccountBean= (new AltefenService(altefenPref, restClient)).GetMyAccounts(true);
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
        protected void onPostExecute(Boolean result) {
            pb_icon.setVisibility(View.GONE);
            // The progress indicator is hidden first; after that, a detached fragment stops here,
            // so getString and getContext are only reached while attached.
            if (!isAdded()) return;
            if(result)
            {
                myAccountSuccess(lstAccountBean);
            }else
            {

                // The error alert is shown only when IsSessionExpired returns false for the
                // message.
                if (!IsSessionExpired(errorMessage)) {
                    showAlert(getContext(), getString(R.string.label_error), errorMessage);
                }
            }
        }
    }
    private void myAccountSuccess(ArrayList<MyAccountBean> accountlist)
    {
        MyAccountAdapter adapter =new MyAccountAdapter(getActivity(),accountlist);
        listPaymentAccount.setAdapter(adapter);
    }
}
