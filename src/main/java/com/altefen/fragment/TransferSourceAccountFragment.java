/*
 * First screen of the transfer flow: it loads the user's accounts in GetMyAccounts on a background
 * thread and lists them. A tap on an account passes its number, type, customer name and balance to
 * TransferTypeFragment. The load starts in onCreateView before the list view is looked up. This
 * works because onPostExecute runs on the main thread only after onCreateView has returned. The
 * host activity must be a FundTransferActivity, since its action bar is reached through a cast of
 * getActivity().
 */
package com.altefen.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.altefen.R;
import com.altefen.activity.FundTransferActivity;
import com.altefen.adapter.MyAccountAdapter;
import com.altefen.bean.MyAccountBean;
import com.altefen.services.AltefenService;
import com.altefen.tools.Utils;

import java.util.ArrayList;

public class TransferSourceAccountFragment extends BaseFragment {
    private AltefenPref altefenPref;
    ProgressBar pb_icon;
    ListView list;
    private ArrayList<MyAccountBean> lstAccountBean;
    ProgressBar progress;
    private boolean transfers = false;

    public TransferSourceAccountFragment() {
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.transfer_source_account_fragment, container, false);
        altefenPref = new AltefenPref(getActivity());

        initRestClient();
        pb_icon = v.findViewById(R.id.img_icon);
        progress = v.findViewById(R.id.progress);
        if (getArguments() != null) {
            transfers = getArguments().getBoolean("transfer");
        }

        //Call My account and initialize it...
        myAccountTransfer();

        ActionBar actionbar = ((FundTransferActivity) getActivity()).getSupportActionBar();
        actionbar.setTitle(R.string.label_transfers_funds);

        list = v.findViewById(R.id.list);
        list.setOnItemClickListener((parent, view, position, id) -> {

            // The clicked row view's tag is expected to hold the MyAccountBean. The bundle keys
            // use the From_ prefix that TransferTypeFragment reads.
            MyAccountBean accountBean = (MyAccountBean) view.getTag();
            accountBean.getObjectID();

            Bundle bundles = new Bundle();
            bundles.putString("From_AccountNumber", accountBean.getAccountNumber());
            bundles.putString("From_AccountType", accountBean.getAccountType());
            bundles.putString("From_AccountName", accountBean.getCustomerName());
            bundles.putDouble("From_AccountBalance", accountBean.getAccountBalance());

            TransferTypeFragment transferTypeFragment = new TransferTypeFragment();
            FragmentManager manager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();

            transaction.replace(R.id.frame, transferTypeFragment);
            transferTypeFragment.setArguments(bundles);
            // Adding the replace to the back stack lets the back button return to this account
            // list.
            transaction.addToBackStack(null);
            transaction.commit();

        });
        return v;
    }

    private void myAccountTransfer() {
        // With no internet the list stays empty and no message is shown.
        if (Utils.haveInternet(getActivity())) {
            new GetMyAccounts().execute();
        }
    }

    private class GetMyAccounts extends AsyncTask<String, Void, Boolean> {
        String errorMessage;

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                AltefenService apiClient = new AltefenService(altefenPref, restClient);
                // The result replaces the list field from the background thread. It is read again
                // only in onPostExecute, after this method returns.
                lstAccountBean = apiClient.GetMyAccounts(true);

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
        protected void onPostExecute(Boolean status) {
            // A fragment that has left its activity skips all view and dialog work, and the
            // spinner stays as it was.
            if (!isAdded())
                return;
            pb_icon.setVisibility(View.GONE);

            if (status) {
                MyAccountAdapter adapter = new MyAccountAdapter(getActivity(), lstAccountBean);
                list.setAdapter(adapter);

            } else {
                // Errors that IsSessionExpired reports as an expired session get no alert here.
                if (!IsSessionExpired(errorMessage)) {
                    showAlert(getContext(), getString(R.string.label_error), errorMessage);
                }
            }
        }
    }
}
