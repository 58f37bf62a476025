/*
 * Lists the customer's own accounts so one can be picked as the destination of an own-account
 * transfer. The source account details come from the fragment arguments. GetMyAccounts loads the
 * accounts in the background and fills the list when it finishes. Picking any account except the
 * source replaces the frame with TransferOwnFinalFragment, which receives both accounts' details,
 * and adds that change to the back stack.
 */
package com.altefen.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.altefen.R;
import com.altefen.adapter.MyAccountAdapter;
import com.altefen.bean.MyAccountBean;
import com.altefen.services.AltefenService;
import com.altefen.tools.Utils;

import java.util.ArrayList;

public class TransferOwnDestinationAccountFragment extends BaseFragment {

	private String from_accountNumber, from_AccountType, from_AccountName;
	private Double from_AccountBalance;
	ProgressBar pb_icon;
	ListView list;
	ProgressBar progress;
    private ArrayList<MyAccountBean> lstAccountBean;
    private AltefenPref altefenPref;
	
	public TransferOwnDestinationAccountFragment(){}
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.transfer_own_account_fragment, container, false);
        altefenPref=new AltefenPref(getActivity());
        pb_icon = (ProgressBar)root.findViewById(R.id.img_icon);
        initRestClient();

        Bundle arguments = getArguments();
        if (arguments != null) {
        	// The name key is spelled "from_AccountName" with a lowercase f, unlike the other
        	// keys. A missing balance makes getDouble return 0.0.
        	from_accountNumber = arguments.getString("From_AccountNumber");
        	from_AccountType = arguments.getString("From_AccountType");
        	from_AccountBalance = arguments.getDouble("From_AccountBalance");
        	from_AccountName = arguments.getString("from_AccountName");
    	}
        // The load starts before the list view is looked up, which works because onPostExecute
        // runs on the main thread only after onCreateView has returned and assigned list.
        myAccountTransfer();
        list = (ListView) root.findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		// The row's MyAccountBean is read from the item view's tag rather than from the
        		// adapter position.
        		MyAccountBean accountBean = (MyAccountBean) view.getTag();
                // The comparison ignores case, so the source account cannot be picked as the
                // destination even if its number differs only in letter case.
                if(accountBean.getAccountNumber().equalsIgnoreCase(from_accountNumber)) {
                    showAlert(getActivity(), "Not Allowed", "Destination and source account are the same. Please check it and try again.");
                    return;
                }
        		getActivity().getSupportFragmentManager ().beginTransaction ().replace (R.id.frame,
                        TransferOwnFinalFragment.newInstance(from_AccountName,from_AccountBalance,from_accountNumber,accountBean.getAccountBalance(),accountBean.getAccountType(),accountBean.getAccountNumber())
                ).addToBackStack (null).commit ();       	
        	}
        });        
        return root;
    }
	
	private void myAccountTransfer(){
        // Without a connection nothing is loaded, and the list stays empty with no message.
        if(Utils.haveInternet(getActivity())){
            new GetMyAccounts().execute();
        }
	}
	private class  GetMyAccounts extends AsyncTask<String, Void, Boolean> {
        String errorMessage;


        @Override
        protected Boolean doInBackground(String... params) {

            try {
                AltefenService service = new AltefenService(altefenPref,restClient);
                lstAccountBean = service.GetMyAccounts(true);
            } catch (Exception exption) {
                exption.printStackTrace();
                errorMessage=exption.getMessage();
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
            // Checked before touching views or the context, since the task can finish after the
            // fragment is detached.
            if (!isAdded()) return;
            pb_icon.setVisibility(View.GONE);
            if (result) {
                MyAccountAdapter adapter = new MyAccountAdapter(getActivity(), lstAccountBean);
                list.setAdapter(adapter);
            } else {
                // When IsSessionExpired returns true for the message, no error alert is shown.
                if(!IsSessionExpired(errorMessage))
                    showAlert(getContext(), getString(R.string.label_error),  errorMessage);
            }
        }

    }
}
