/*
 * Loads the airtime services from the server in the background, lists them, and opens
 * AirTimeEnterMobileFragment with the tapped entry's option. onCreateView prepares the rest
 * client, preferences and progress bar, then starts the Services task. Its doInBackground signs a
 * GET with a fresh timestamp and parses the JSON through handleServices into serviceBeanLst.
 * onPostExecute then shows an error dialog or binds that list through myServiceSuccess. The parsed
 * list and the authorization value are outer fields, written on the worker thread and read back on
 * the main thread.
 */
package com.altefen.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.altefen.R;
import com.altefen.adapter.ServiceAdapter;
import com.altefen.bean.BankBean;
import com.altefen.bean.MyAccountBean;
import com.altefen.bean.ServicesBean;
import com.altefen.tools.Common;
import com.altefen.tools.Utils;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirTimeFragment extends BaseFragment {
    private ArrayList<BankBean> lstData;
    ListView list;
    ListView listAccount;
    private RelativeLayout rl_sel_trans_type;
    ProgressBar pb_icon;
    private String _errorDetails;
    private String authorization;
    private AltefenPref altefenPref;
    private ArrayList<ServicesBean> serviceBeanLst;
    private ServicesBean MobileNetworkBean_;
    private ArrayList<MyAccountBean> lstAccountBean;

    public AirTimeFragment()
    {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.airtime_fragment, container, false);
        // The rest client and altefenPref must exist before servicesAPI, because the Services task
        // uses both in doInBackground.
        initRestClient();
        altefenPref = new AltefenPref(getActivity());
        // pb_icon is looked up before servicesAPI because execute() runs onPreExecute at once on
        // this thread, and that shows the bar.
        pb_icon=(ProgressBar)v.findViewById(R.id.img_icon);
        servicesAPI();
        changeTitle(R.string.label_buy_airtime);

        rl_sel_trans_type = (RelativeLayout) v.findViewById(R.id.rl_sel_trans_type);

        // list can be assigned after the task starts, because onPostExecute, which binds the
        // adapter, is posted to the main thread and runs only after onCreateView has returned.
        list = (ListView) v.findViewById(R.id.list);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {

               // The cast relies on the adapter having set each row view's tag to that row's
               // ServicesBean.
               MobileNetworkBean_ = (ServicesBean) v.getTag();
                // The service Name is sent as nameBiller, while the mobileNetworkCode argument
                // carries the option Code.

                Bundle arguments = new Bundle();
                arguments.putString("mobileNetworkCode",MobileNetworkBean_.getOptionCode());
                arguments.putString("nameBiller",MobileNetworkBean_.getName());
                arguments.putString("product",MobileNetworkBean_.getOptionName());

                FragmentManager fm=getActivity().getSupportFragmentManager();
                FragmentTransaction ft=fm.beginTransaction();
                BaseFragment enterMobileFragment = new AirTimeEnterMobileFragment();
                ft.replace(R.id.frame,enterMobileFragment);
                // Putting the replace on the back stack lets Back return to this service list.
                ft.addToBackStack(null);
                enterMobileFragment.setArguments(arguments);
                ft.commit();
            }
        });


        return v;
    }

    @Override
    public void hideSoftKeyboard() {
        // getCurrentFocus returns null when no view has focus, and its window token is needed, so
        // the keyboard is hidden only when a focused view exists.
        if(getActivity().getCurrentFocus() != null) {

            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void servicesAPI()
    {
        // With no connection no task runs, so the list stays empty and no message is shown.
        if (Utils.haveInternet(getActivity()))
            new Services().execute();
    }

    /**
     * Builds one bean per option of each recharge service; services whose IsRecharge is false or
     * missing add nothing. Example: a recharge service X with options A, B and C yields three
     * beans, each named X and carrying A, B and C, while a non-recharge service beside it yields
     * none. A missing Name, Code or Amount leaves null, null or 0.
     */
    public ArrayList<ServicesBean> handleServices(InputStream inputStream) throws JSONException {

        ArrayList<ServicesBean> lstData = new ArrayList<ServicesBean>();

        // The whole response body is read into memory and logged before parsing.
        String result = Utils.convertStreamToString(inputStream);
        Log.i("Result  ", result);
        JSONObject reader = new JSONObject(result);
        JSONArray servicesArray;
        // Services is read as a string and parsed again as an array, because getString on a nested
        // array returns its JSON text. A response without Services gives an empty list.
        if(!reader.isNull("Services") && reader.getString("Services") != null )
        {
            String Services = reader.getString("Services");
            servicesArray = new JSONArray(Services);

            for (int i=0;i<servicesArray.length();i++) {
                JSONObject objServices = servicesArray.getJSONObject(i);

                ServicesBean servicesBean = new ServicesBean();

                // Name and IsRecharge are read once per service and copied into every bean built
                // from its options.
                String strName=null;boolean isRecharge=false;
                    if (!objServices.isNull("Name") && objServices.getString("Name") != null)
                        strName = objServices.getString("Name");
                    if (!objServices.isNull("IsRecharge"))
                        isRecharge = objServices.getBoolean("IsRecharge");

                if(!objServices.isNull("Options") && objServices.getString("Options") != null )
                {
                    String Options = objServices.getString("Options");
                    JSONArray optionsArray = new JSONArray(Options);

                    for (int j = 0; j < optionsArray.length(); j++) {

                        JSONObject objOptions = optionsArray.getJSONObject(j);

                        String strOptionName = null;
                        String strOptionCode = null;
                        int optionAmount = 0;
                        boolean optionIsFixedAmount = false;

                        if (!objOptions.isNull("Name") && objOptions.getString("Name") != null)
                            strOptionName = objOptions.getString("Name");
                        if (!objOptions.isNull("Code") && objOptions.getString("Code") != null)
                            strOptionCode = objOptions.getString("Code");
                        if (!objOptions.isNull("Amount") && objOptions.getString("Amount") != null)
                            optionAmount = objOptions.getInt("Amount");
                        if (!objOptions.isNull("IsFixedAmount"))
                            optionIsFixedAmount = objOptions.getBoolean("IsFixedAmount");

                        // Each option of a recharge service gets its own bean: the one before is
                        // listed here and the last one below. With no options, those fields stay
                        // unset.
                        if (isRecharge == true) {
                            // Trace for options A and B: at j=0 the fresh bean takes A. At j=1 the
                            // bean holding A gets the service name and is added, and a new bean
                            // takes B.
                            if (j > 0) {
                                servicesBean.setName(strName);
                                servicesBean.setRecharge(isRecharge);
                                lstData.add(servicesBean);
                                servicesBean = new ServicesBean();
                            }
                            servicesBean.setOptionName(strOptionName);
                            servicesBean.setOptionCode(strOptionCode);
                            servicesBean.setOptionAmount(optionAmount);
                            servicesBean.setOptionIsFixedAmount(optionIsFixedAmount);
                        }
                    }
                }
                    if (isRecharge == true) {
                        servicesBean.setName(strName);
                        servicesBean.setRecharge(isRecharge);
                        lstData.add(servicesBean);
                    }
            }
        }
        return lstData;
    }

    /**
     * Any failure from getCommon2 is rethrown as a plain Exception holding only its message, and
     * that message is what the error dialog later shows.
     */
    private InputStream runGet2(String url, String authorization,String currentTime) throws Exception {

        try {
            return restClient.getCommon2(url, authorization,currentTime);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }

    }

    private void myServiceSuccess(ArrayList<ServicesBean> lstAccountBean)
    {
        // The task can finish after the fragment has lost its activity; the adapter needs a
        // context, so binding is skipped then.
        if(getActivity()!= null )
       {
            ServiceAdapter selectBankAdapter = new ServiceAdapter(getActivity(), lstAccountBean);
            list.setAdapter(selectBankAdapter);
        }

    }



    /**
     * An AsyncTask instance can execute only once, so servicesAPI creates a new Services for each
     * request.
     */
    private class Services extends AsyncTask<String, Void, Boolean> {

        boolean validResponse = false;
        String currentTime = null;
        String errorDetails = "";
        @Override
        protected Boolean doInBackground(String... params) {

            try {
                // The same timestamp goes to getAuthorization and to the request, so the signature
                // and the time sent match.
                this.currentTime = Utils.getTimeStamp();
                // authorization is an outer field, written here on the worker thread.
                authorization = getAuthorization(currentTime, altefenPref);

                String url = Common.urlMagtipon + Common.urlServices;
                serviceBeanLst = handleServices(runGet2(url, authorization,currentTime));
            } catch (Exception e) {
                e.printStackTrace();
                // The message is kept for the dialog, and returning false sends onPostExecute down
                // the error branch.
                errorDetails = e.getMessage();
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
            // The error dialog needs an attached fragment for getActivity and getString. Otherwise
            // a non-null serviceBeanLst is bound.
            if (isAdded() && !success) {

                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.label_error)).setMessage(errorDetails)
                        .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).show();
            }
            else if (serviceBeanLst != null)
            {
                myServiceSuccess(serviceBeanLst);
            }
        }
    }
}
