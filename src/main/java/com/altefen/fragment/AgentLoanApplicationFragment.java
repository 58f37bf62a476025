/*
 * Lets an agent start a loan application either for a new customer or for an existing customer
 * found by account-number search. The new-customer button opens the offering selector flagged for
 * loan creation, while the old-customer button swaps the selector panel for the search panel.
 * Pressing the keyboard action in the account field runs a background search whose results fill
 * the list, and tapping a row opens loan creation for that account. The runningService flag and
 * the lstAccountBean field are shared between the UI thread and the search task.
 */
package com.altefen.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.reflect.TypeToken;
import com.altefen.R;
import com.altefen.adapter.AccountSearchAdapter;
import com.altefen.bean.AccountSearchApiInfo;
import com.altefen.tools.Common;
import com.altefen.tools.Utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class AgentLoanApplicationFragment extends BaseFragment{
    private AltefenPref altefenPref;
    ProgressBar pb_icon;
    private EditText et_account;
    private Button bt_new_customer,bt_old_customer;
    /**
     * Set when a search starts and cleared when it finishes, so repeated editor actions cannot
     * start overlapping searches.
     */
    private boolean runningService = false;
    /**
     * Written by the search task's background thread and read on the UI thread in onPostExecute,
     * where it becomes the list adapter's data.
     */
    private ArrayList<AccountSearchApiInfo> lstAccountBean;
    ListView list;
    private RelativeLayout rl_lstView,rl_customer_search,rl_customer_selector;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.agent_loan_application_fragment, container,  false);

        pb_icon = (ProgressBar)v.findViewById(R.id.pb_icon);

        initRestClient();

        altefenPref = new AltefenPref(getActivity());

        bt_new_customer = (Button) v.findViewById(R.id.bt_new_customer);
        bt_old_customer = (Button) v.findViewById(R.id.bt_old_customer);

        rl_customer_selector = (RelativeLayout)v.findViewById(R.id.rl_customer_selector);
        rl_customer_search = (RelativeLayout)v.findViewById(R.id.rl_customer_search);

        bt_new_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Bundle bundle = new Bundle();
                // Tells the offering selector that it was opened for loan creation rather than
                // from another flow.
                bundle.putBoolean("isForLoanCreation", true);

                Fragment articleFrag = new OfferingSelectorFragment();

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                articleFrag.setArguments(bundle);
                ft.replace(R.id.frame, articleFrag);
                ft.addToBackStack(null);
                ft.commit();

            }


        });
        bt_old_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {


                rl_customer_selector.setVisibility(View.GONE);
                rl_customer_search.setVisibility(View.VISIBLE);

            }


        });

        rl_lstView = (RelativeLayout)v.findViewById(R.id.rl_lstView);
        list = (ListView)v.findViewById(R.id.lstView);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {

                // Reads the selected account from the tapped row's view tag, not from the adapter
                // position, so it relies on each row view carrying its AccountSearchApiInfo as its
                // tag.
                AccountSearchApiInfo info = (AccountSearchApiInfo)v.getTag();

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.frame, CreateLoanFragment.newInstance(info.getAccountNumber()));
                ft.addToBackStack(null);
                ft.commit();

            }
        });

        et_account = (EditText)v.findViewById(R.id.et_account_number);
        // Any editor action on the account field triggers the search, and returning false leaves
        // the event unconsumed so default handling still runs.
        et_account.setOnEditorActionListener((v1, actionId, event) -> {
            Log.e("","");
            if (!runningService) {
                runningService = true;

                hideSoftKeyboard();
                new SearchAccount().execute();
            }

            return false;
        });

        return v;
    }

    private class SearchAccount extends AsyncTask<String,Void,Boolean> {

        String error, account;

        /**
         * Reads the field text when the task is built on the UI thread, because doInBackground
         * must not touch views.
         */
        SearchAccount() {
            account =  et_account.getText().toString();
        }
        @Override
        protected Boolean doInBackground(String... p) {

            try {
                String authHeader = "Altefen:" + altefenPref.getSessionID();

                String url = altefenPref.getClientSetting().getApiURL() + Common.urlAccountSearch;
                List<NameValuePair> params = new LinkedList<NameValuePair>();
                params.add(new BasicNameValuePair("AccountNumber", account));
                params.add(new BasicNameValuePair("OnlyDeposits", Boolean.toString(true)));
                // The parameters are form-encoded and appended straight to the base URL, so an
                // account such as "12 34" adds "AccountNumber=12+34&OnlyDeposits=true".
                String paramString = URLEncodedUtils.format(params, "utf-8");
                url += paramString;

                String jsonPayload = Utils.getAltefenApiPayload(restClient.getCommonBodyParam(url, authHeader, null));

                lstAccountBean = Utils.getApiJsonObject(jsonPayload, new TypeToken<List<AccountSearchApiInfo>>() {
                }.getType());

                return true;
            }  catch (Exception ex) {
                ex.printStackTrace();
                // Any failure, including a network or parse error, ends up here, and its message
                // is kept for onPostExecute to show.
                error = ex.getMessage();

                return false;
            }
        }

        protected void onPreExecute() {
            pb_icon.setVisibility(View.VISIBLE);

        }

        protected void onPostExecute(Boolean result) {
            pb_icon.setVisibility(View.GONE);
            // The flag is cleared before the isAdded check, so a search that ends after the
            // fragment detaches still allows new searches.
            runningService = false;
            if (!isAdded()) return;

            if (result) {

                AccountSearchAdapter adap = new AccountSearchAdapter(getContext(), lstAccountBean);
                list.setAdapter(adap);
                list.setVisibility(View.VISIBLE);

            } else {
                // No alert appears when the exception had no message or when IsSessionExpired
                // recognises the message.
                if (error != null && !IsSessionExpired(error)) {
                    showAlert(getActivity(), getString(R.string.label_error), error);
                }
            }
        }

    }


}
