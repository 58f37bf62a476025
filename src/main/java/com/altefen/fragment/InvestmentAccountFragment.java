/*
 * Lists the investment offerings a customer may open an account in and opens an account for the
 * offering the user picks. onCreateView checks each configured investment offering id against the
 * offering ids of the customer's stored accounts. It collects those already held in
 * createdInvestmentOfferings and shows a placeholder instead of the list when every configured
 * offering has an account. LoadOffering fetches all offerings, keeps only configured investment
 * ones and disables those already held. Tapping an enabled row sets selectedOfferingId and runs
 * CreateAccount, which on success records the id and reloads the list. Both tasks share one
 * ProgressDialog through showLoader and hideLoader.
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
import com.altefen.activity.InvestmentAccountActivity;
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

public class InvestmentAccountFragment extends BaseFragment {

    LinearLayout ll_page_content,ll_place_holder;

    ListView listOffering;

    AltefenPref altefenPref;

    /**
     * Ids of configured investment offerings the customer already has an account for. It is filled
     * in onCreateView, extended by CreateAccount on success, and read by LoadOffering to mark rows
     * disabled.
     */
    List<Integer> createdInvestmentOfferings;

    /**
     * Set in the confirmation dialog just before CreateAccount starts. It is read both on the
     * background thread and in onPostExecute, so it must not change while a request runs.
     */
    int selectedOfferingId;

    ProgressDialog progress;


    public static InvestmentAccountFragment newInstance() {
        InvestmentAccountFragment fragment = new InvestmentAccountFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_create_sub_account, container, false);
        initRestClient();

        progress = new ProgressDialog(getActivity());
        // Not cancelable, so the user cannot dismiss the loader while a request is still running.
        progress.setCancelable(false);

        ((InvestmentAccountActivity) getActivity()).getSupportActionBar().setTitle(R.string.label_investment_account);
        altefenPref = new AltefenPref(getActivity());
        listOffering = (ListView)v.findViewById(R.id.listOffering);
        ll_page_content = (LinearLayout)v.findViewById(R.id.ll_page_content);
        ll_place_holder = (LinearLayout)v.findViewById(R.id.ll_place_holder);

        createdInvestmentOfferings = new ArrayList<>();

        // Starts true, so an empty configured list counts as all created and shows the
        // placeholder.
        boolean accountsCreated = true;

        List<CustomerAccountInfo> createdAccounts = Arrays.asList(altefenPref.getBasicCustomerInfo().getAccounts());

        List<Integer> inestmentOfferings = altefenPref.getClientSetting().getInvestmentOfferrings();


        // Example: configured offerings [3, 5] and stored accounts for offering 3 only give
        // createdInvestmentOfferings [3] and accountsCreated false, so the list is shown.
        for(Integer offering:inestmentOfferings){
            CustomerAccountInfo existingOfferingAccount = IterableUtils.find(createdAccounts, accountInfo -> accountInfo.getOfferingId() == offering);
            if(existingOfferingAccount == null)
            {
                accountsCreated = false;
            }
            else{
                createdInvestmentOfferings.add(offering);
            }
        }

        if(accountsCreated){
            ll_page_content.setVisibility(View.GONE);
            ll_place_holder.setVisibility(View.VISIBLE);
        }
        else{
            ll_page_content.setVisibility(View.VISIBLE);
            ll_place_holder.setVisibility(View.GONE);
        }


        listOffering.setOnItemClickListener((parent, view, position, id) -> {
            // The row's tag carries its LightWeightOffering; rows marked disabled are offerings
            // already held and ignore taps.
            LightWeightOffering offering = (LightWeightOffering) view.getTag();
            if(offering.isDisabled())
                return;

            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.label_confirm))

                    .setMessage("Are you sure you want to investment?")
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        selectedOfferingId = offering.getOfferingId();
                        // CreateAccount reads selectedOfferingId, so the id has to be assigned
                        // before execute.
                        new CreateAccount().execute();
                    })
                    .setNegativeButton(android.R.string.no, (dialog, which) -> dialog.dismiss())
                    .setIcon(android.R.drawable.ic_dialog_alert).show();

        });

        // The offering list is fetched again every time the view is created.
        new LoadOffering().execute();

        return v;
    }

    /**
     * Builds a new account request with account id 0, comments "NA", the logged-in person as
     * originating officer, the stored customer id and the selected offering, and sends it through
     * AltefenService. Any exception returns false and keeps its message in errorDetails; the name
     * in accountResponse is used in the success message.
     */
    private class CreateAccount extends AsyncTask<String, Void, Boolean> {

        NameValuePair accountResponse = new NameValuePair();
        String errorDetails;

        @Override
        protected Boolean doInBackground(String... args) {
            try {
                LightWeightAccountInfo account = new LightWeightAccountInfo();

                account.setAccountId(0);
                account.setComments("NA");
                account.setOriginatingOfficerId(altefenPref.getPersonID());
                account.setCustomerId(altefenPref.getCustomerID());
                account.setOfferingId(selectedOfferingId);

                AltefenService altefenService = new AltefenService(altefenPref, restClient);
                accountResponse = altefenService.CreateAccount(account);
                Log.i("On-Invest-Acct-Created:",accountResponse.getName());
            } catch (Exception e) {
                errorDetails = e.getMessage();
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            // Showing progress dialog before sending http request
            showLoader(getString(R.string.label_processing));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Once the fragment is detached, getString and getActivity can no longer be used, so
            // all UI work is skipped.
            if (!isAdded()) {
                return;
            }
            hideLoader();
            if (result) {
                // Recording the id locally lets the reload disable the new row without re-reading
                // the stored customer accounts.
                createdInvestmentOfferings.add(selectedOfferingId);
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setMessage(String.format(getString(R.string.label_investment_success),accountResponse.getName()));
                alert.setPositiveButton(R.string.label_ok, (dialog, whichButton) -> {
                    dialog.cancel();
                    // The list is reloaded only after the user acknowledges the success dialog.
                    new LoadOffering().execute();
                });
                alert.show();

            } else {
                // When IsSessionExpired reports the error as a session expiry, no error alert is
                // shown.
                if(IsSessionExpired(errorDetails))
                    return;
                showAlert(getContext(), getString(R.string.label_error), errorDetails);
            }

        }
    }

    private class LoadOffering extends AsyncTask<String, Void, Boolean> {

        ArrayList<LightWeightOffering> offerings;
        String error ="";

        @Override
        protected Boolean doInBackground(String... args) {
            try
            {
                // The auth value is the session id prefixed with "Altefen:".
                final String authToken = "Altefen:"+altefenPref.getSessionID();
                String requestUrl = altefenPref.getClientSetting().getApiURL()
                        + Common.urlLightWeightOfferingList;
                String output;
                output = Utils.getAltefenApiPayload(restClient.getCommon(requestUrl, authToken));
                // The TypeToken carries the generic List type that a plain class literal would
                // lose to erasure.
                offerings = new Gson().fromJson(output,
                        new TypeToken<List<LightWeightOffering>>() {
                        }.getType());

            } catch (Exception e) {
                e.printStackTrace();
                error = e.getMessage();
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            // Showing progress dialog before sending http request
            showLoader(getString(R.string.label_processing));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!isAdded()) {
                return;
            }
            hideLoader();
            if (result) {
                // Example: the API returns ids 2, 3 and 5, configured offerings are [3, 5] and
                // created are [3]. Row 2 is dropped, row 3 shows disabled and row 5 stays
                // selectable.
                List<Integer> inestmentOfferings = altefenPref.getClientSetting().getInvestmentOfferrings();
                    ArrayList<LightWeightOffering> filteredOfferings = new ArrayList<>();
                    for(LightWeightOffering offering:offerings)
                        if(IterableUtils.contains(inestmentOfferings,offering.getOfferingId())){
                            if(IterableUtils.contains(createdInvestmentOfferings, offering.getOfferingId())){
                                // The flag is set on the freshly parsed objects, so each reload
                                // starts from the server's state plus the local created list.
                                offering.setDisabled(true);
                            }
                            filteredOfferings.add(offering);
                        }


                OfferingAdapter offeringAdapter = new OfferingAdapter(getActivity(),filteredOfferings);
                listOffering.setAdapter(offeringAdapter);

            } else {
                showAlert(getContext(), getString(R.string.label_error), error);
            }

        }
    }

    private void hideLoader() {
        // Dismisses only a showing dialog, so calling it when nothing is shown does nothing.
        if(progress.isShowing()) {
            progress.dismiss();
        }
    }

    private void showLoader(String message) {
        progress.setMessage(message);
        progress.show();
    }

}
