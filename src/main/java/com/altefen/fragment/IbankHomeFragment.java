/*
 * Lists the signed-in customer's accounts and opens DetailAccountActivity for the tapped one.
 * onCreateView starts two tasks. MyAccount fetches the accounts through AltefenService and fills
 * the list behind a progress dialog. GetCustomerBasicInfo fetches the customer's basic info and
 * stores it in AltefenPref.
 */
package com.altefen.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.altefen.R;
import com.altefen.activity.DetailAccountActivity;
import com.altefen.adapter.MyAccountAdapter;
import com.altefen.bean.BasicCustomerInfo;
import com.altefen.bean.MyAccountBean;
import com.altefen.services.AltefenService;
import com.altefen.tools.Utils;

import java.util.ArrayList;

public class IbankHomeFragment extends BaseFragment {

    ProgressDialog progress;
    ListView list;
    private AltefenPref altefenPref;
    /**
     * Written by MyAccount in the background and read on the UI thread in onPostExecute; it stays
     * null until the first fetch succeeds.
     */
    private ArrayList<MyAccountBean> lstAccountBean;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ibank_home_fragment, container, false);

        altefenPref = new AltefenPref(getActivity());
        progress = new ProgressDialog(getContext());
        initRestClient();

        // Started before list is assigned below. This works because onPostExecute, the only place
        // the task uses list, runs on the UI thread after onCreateView has returned.
        myAccount();
        changeTitle(R.string.my_account_string);

        list = view.findViewById(R.id.list);
        list.setOnItemClickListener((parent, row, position, id) -> {

            // Relies on MyAccountAdapter tagging each row with its MyAccountBean; any other tag
            // makes this cast throw ClassCastException.
            MyAccountBean myAccount = (MyAccountBean) row.getTag();

            Bundle bundle = new Bundle();
            // objectID is sent as a String whatever its type in the bean, and accountType is sent
            // alongside it.
            bundle.putString("objectID", String.valueOf(myAccount.getObjectID()));
            bundle.putString("accountType", myAccount.getAccountType());

            Intent intent = new Intent(getActivity(), DetailAccountActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);

        });

        new GetCustomerBasicInfo().execute();

        return view;
    }

    /**
     * Without a connection nothing is started, so the progress dialog never shows and the list
     * stays empty.
     */
    private void myAccount() {// Comprobar conexion
        // a internet
        if (Utils.haveInternet(getActivity()))
            new MyAccount().execute();
    }

    private class MyAccount extends AsyncTask<String, Void, Boolean> {

        String errorMessage;

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                AltefenService altefenSvc = new AltefenService(altefenPref, restClient);
                lstAccountBean = altefenSvc.GetMyAccounts(false);
            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            // The dialog stays up until onPostExecute dismisses it, which happens only while the
            // fragment is attached.
            progress.setMessage(getString(R.string.lbl_loading));
            progress.show();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The user may have left before the list came back: no activity to show it in then.
            if (!isAdded())
                return;
            if (progress.isShowing())
                progress.dismiss();

            if (success) {
                MyAccountAdapter adapter = new MyAccountAdapter(getActivity(), lstAccountBean);
                list.setAdapter(adapter);
            } else if(!IsSessionExpired(errorMessage)){
                showAlert(getContext(), getString(R.string.label_error), errorMessage);
            }
        }
    }

    private class GetCustomerBasicInfo extends AsyncTask<String, Void, Boolean> {

        BasicCustomerInfo info;
        String errorDetails = "";

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                AltefenService altefenService = new AltefenService(altefenPref, restClient);
                info = altefenService.GetCustomerBasicInfo(null);
            } catch (Exception e) {
                errorDetails = e.getMessage();
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The outcome is judged by success: errorDetails, set in the catch block, may be
            // null. The info is stored even after the user left; an error is shown only while
            // the fragment is attached.
            if (!success) {
                if(isAdded() && !IsSessionExpired(errorDetails)){
                    showAlert(getContext(), getString(R.string.label_error), errorDetails);
                }
            } else {
                // The fetched info is kept in AltefenPref for later use.
                altefenPref.setBasicCustomerInfo(info);
            }
        }
    }
}
