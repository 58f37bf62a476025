/*
 * Lists the sub account offerings a customer may open and opens one on request. onCreateView
 * compares the saved customer accounts with the configured sub account offering ids to find which
 * are already held, and shows a placeholder instead of the page when all of them are. LoadOffering
 * fetches every offering, keeps only the configured sub account ones and disables those already
 * held before binding the list. Tapping an enabled row asks for confirmation, stores its id in
 * selectedOfferingId and runs CreateAccount; on success that id joins subAccountCreated and the
 * list reloads, so the new offering shows as disabled.
 */
package com.altefen.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.altefen.R;
import com.altefen.activity.SubAccountActivity;
import com.altefen.adapter.OfferingAdapter;
import com.altefen.bean.CustomerAccountInfo;
import com.altefen.bean.LightWeightAccountInfo;
import com.altefen.bean.LightWeightOffering;
import com.altefen.bean.NameValuePair;
import com.altefen.services.AltefenService;
import com.altefen.tools.Common;
import com.altefen.tools.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.IterableUtils;

public class CreateSubAccountFragment extends BaseFragment {

    ProgressDialog progress;
    AltefenPref altefenPref;
    ListView listOffering;
    LinearLayout ll_page_content, ll_place_holder;
    /**
     * Holds the ids of configured sub account offerings the customer already holds, and it grows
     * as accounts are created on this screen.
     */
    List<Integer> subAccountCreated;
    /**
     * Set in the confirmation handler just before CreateAccount starts, and read by its
     * doInBackground.
     */
    int selectedOfferingId;

    public static CreateSubAccountFragment newInstance() {
        CreateSubAccountFragment fragment = new CreateSubAccountFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_sub_account, container, false);
        initRestClient();
        progress = new ProgressDialog(getActivity());
        progress.setCancelable(false);
        ((SubAccountActivity)getActivity()).getSupportActionBar().setTitle(R.string.label_open_new_account);
        altefenPref = new AltefenPref(getActivity());
        listOffering = view.findViewById(R.id.listOffering);
        ll_page_content = view.findViewById(R.id.ll_page_content);
        ll_place_holder = view.findViewById(R.id.ll_place_holder);

        // Collect the sub account offerings the customer already holds
        subAccountCreated = new ArrayList<>();
        // Arrays.asList wraps the saved account array so that IterableUtils.find can search it.
        List<CustomerAccountInfo> accounts = Arrays.asList(altefenPref.getBasicCustomerInfo().getAccounts());
        // Starting at true means an empty configured list counts as everything held, so the
        // placeholder is shown.
        boolean allSubExists = true;
        for (Integer offId:  altefenPref.getClientSetting().getSubAccountOfferrings()) {
            // find returns the first account with that offering id, or null when the customer
            // holds none.
            CustomerAccountInfo account = IterableUtils.find(accounts, x-> x.getOfferingId() == offId);
            if(account == null){
                allSubExists = false;
            }else{
                subAccountCreated.add(offId);
            }
        }
        if(allSubExists){
            ll_page_content.setVisibility(View.GONE);
            ll_place_holder.setVisibility(View.VISIBLE);
        }else{
            ll_page_content.setVisibility(View.VISIBLE);
            ll_place_holder.setVisibility(View.GONE);
        }


        listOffering.setOnItemClickListener((adapterView, row, position, id) -> {
            // The row's tag is read as the LightWeightOffering shown in that row.
            LightWeightOffering lightWeightOffering = (LightWeightOffering)row.getTag();
            // Disabled rows are offerings already held, so tapping them does nothing.
            if(!lightWeightOffering.isDisabled()){
                new AlertDialog.Builder(getActivity())
                        .setTitle("Confirm")
                        .setMessage("Are you sure you want to created this sub account?")
                        .setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
                            selectedOfferingId = lightWeightOffering.getOfferingId();
                            new CreateAccount().execute();
                        })
                        .setNegativeButton(android.R.string.no, (dialog, whichButton) -> dialog.dismiss())
                        .setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        });
        new LoadOffering().execute();

        return view;
    }


    private void hideLoader() {
        if (progress.isShowing()) {
            progress.dismiss();
        }
    }

    private void showLoader(String message) {
        progress.setMessage(message);
        progress.show();
    }

    /**
     * Requests a new account with only the account id, customer, offering, officer and the fixed
     * comment "NA" set. No amount or dates are given, unlike a loan application.
     */
    public class CreateAccount extends AsyncTask<String, Void, Boolean> {
        String _errorDetails;
        NameValuePair _response = new NameValuePair();


        @Override
        protected void onPreExecute() {
            showLoader(getString(R.string.label_processing));
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                LightWeightAccountInfo data = new LightWeightAccountInfo();
                data.setAccountId(0);
                data.setComments("NA");
                data.setOriginatingOfficerId(altefenPref.getPersonID());
                // The customer id comes from saved preferences rather than from a lookup.
                data.setCustomerId(altefenPref.getCustomerID());
                data.setOfferingId(selectedOfferingId);

                AltefenService service = new AltefenService(altefenPref, restClient);
                _response = service.CreateAccount(data);
                Log.i("On-Create-Sub-Account:", _response.getName());
            } catch (Exception e) {
                _errorDetails = e.getMessage();
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (isAdded()) {
                hideLoader();
                if (result) {
                    // Adding the id before the reload makes the next LoadOffering mark this
                    // offering as disabled.
                    subAccountCreated.add(selectedOfferingId);
                    new AlertDialog.Builder(getActivity())
                            .setMessage(String.format(getString(R.string.label_account_success_funded), _response.getName()))
                            .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                                dialog.cancel();
                                // The reload starts only after the user dismisses the success
                                // dialog.
                                new LoadOffering().execute();
                            }).show();
                } else {
                    if (!IsSessionExpired(_errorDetails))
                        showAlert(getContext(), getString(R.string.label_error), _errorDetails);
                }
            }
        }
    }

    /**
     * Fetches all offerings from the same endpoint as the loan screen, then keeps only the
     * configured sub account offerings for the list.
     */
    private class LoadOffering extends AsyncTask<String, Void, Boolean> {
        String error = "";
        ArrayList<LightWeightOffering> offerings = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            showLoader(getString(R.string.label_processing));
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String sessionId = "Altefen:" + altefenPref.getSessionID();
                String url = altefenPref.getClientSetting().getApiURL() + Common.urlLightWeightOfferingList;
                String payload = Utils.getAltefenApiPayload(restClient.getCommon(url, sessionId));
                Gson gson = new Gson();
                // A success without a Payload leaves the list empty.
                if (payload != null)
                    offerings = gson.fromJson(payload, new TypeToken<List<LightWeightOffering>>() {}.getType());
            } catch (Exception e) {
                e.printStackTrace();
                error = e.getMessage();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (isAdded()) {
                hideLoader();
                if (result) {
                    List<Integer> offeringIds = altefenPref.getClientSetting().getSubAccountOfferrings();

                    // Show only sub account offerings; those already held are disabled
                    ArrayList<LightWeightOffering> lightWeightOfferings = new ArrayList<>();
                    // For example, configured ids [4, 9], held ids [4] and fetched ids [1, 4, 9]
                    // show 4 as disabled and 9 as enabled, and leave out 1.
                    for (LightWeightOffering off : offerings) {
                        if(IterableUtils.contains(offeringIds, off.getOfferingId())){
                            if(IterableUtils.contains(subAccountCreated, off.getOfferingId())){
                                off.setDisabled(true);
                            }
                            lightWeightOfferings.add(off);
                        }
                    }

                    OfferingAdapter adapter = new OfferingAdapter(getActivity(), lightWeightOfferings);
                    listOffering.setAdapter(adapter);
                } else {
                    showAlert(getContext(), getString(R.string.label_error), error);
                }
            }
        }
    }

}
