/*
 * Loads the list of offerings from the server on a background task and fills a list with the ones
 * that are not loans. While the request runs, a progress icon replaces the list. The task keeps
 * the parsed offerings and any error text in its own fields for onPostExecute, which shows an
 * error dialog or the filtered list. Tapping a row opens NewAccountFragment with that row's
 * offering id and the loan-creation flag, and back returns to this list.
 */
package com.altefen.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.altefen.R;
import com.altefen.adapter.OfferingAdapter;
import com.altefen.bean.LightWeightOffering;
import com.altefen.tools.Common;
import com.altefen.tools.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OfferingSelectorFragment extends BaseFragment {

    ProgressBar pb_icon;
    ProgressBar progress;
    ListView listOffering;
    private ArrayList<LightWeightOffering> offeringLst;

    private AltefenPref altefenPref;
    /**
     * Read from the "isForLoanCreation" argument and stays false when no arguments are given; it
     * is passed on unchanged to NewAccountFragment.
     */
    public boolean isForLoanCreation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       View myView = inflater.inflate(R.layout.offering_selection_fragment, container, false);
       // Called before the task is started below, because doInBackground reads restClient.
       initRestClient();
       // Must be set before the task runs, since doInBackground takes the session id and API URL
       // from it.
       altefenPref = new AltefenPref(getActivity());
       pb_icon = (ProgressBar) myView.findViewById(R.id.img_icon);
       listOffering = (ListView) myView.findViewById(R.id.listOffering);

        changeTitle(R.string.label_agency_banking);

        if(getArguments() != null){
            isForLoanCreation = getArguments().getBoolean("isForLoanCreation");
        }

        listOffering.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
               // The offering comes from the row view's tag rather than from the position, so the
               // cast needs each row to carry a LightWeightOffering tag.
               LightWeightOffering tag = (LightWeightOffering) view.getTag();
                Bundle b = new Bundle();
                b.putInt("OfferingId", tag.getOfferingId());
                b.putBoolean("isForLoanCreation",isForLoanCreation);
                NewAccountFragment newAccountFragment = new NewAccountFragment();
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                newAccountFragment.setArguments(b);
                fragmentTransaction.replace(R.id.frame, newAccountFragment);
                // Lets the back button return to this list instead of leaving the screen.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

            }
        });
        // Started last because execute runs onPreExecute at once on this thread, and that touches
        // pb_icon and listOffering, which must already be bound.
        new OfferingService().execute();
        return myView;
    }

    private void offeringSuccess(ArrayList<LightWeightOffering> allOfferingLst) {
        if (getActivity() != null) {
            // A new list is built on each call; for example, three offerings of which one is a
            // loan leave two rows in the adapter.
            ArrayList<LightWeightOffering> offeringLst = new ArrayList<>();

            // Loan offerings are not listed here
            for(LightWeightOffering offering: allOfferingLst){
                if(!offering.getIsLoan()){
                    offeringLst.add(offering);
                }
            }
            OfferingAdapter adapter = new OfferingAdapter(getActivity(), offeringLst);

            listOffering.setAdapter(adapter);
        }
    }



    /**
     * onPostExecute chooses between the dialog and the list by the result flag, since an
     * exception's message may be null.
     */
    private class OfferingService extends AsyncTask<String, Void, Boolean> {
        /**
         * Stays empty unless an exception is caught; whatever is stored here becomes the dialog's
         * message.
         */
        String error = "";
        /**
         * Starts empty, so a response without Payload still gives onPostExecute a list to show.
         */
        ArrayList<LightWeightOffering> offerings = new ArrayList<>();

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean result = true;
            String resultTxt = "";
            try {
                // The auth value is "Altefen:" followed by the session id from preferences.
                String auth = "Altefen:" + altefenPref.getSessionID();
                String url = altefenPref.getClientSetting().getApiURL() + Common.urlLightWeightOfferingList;
                InputStream is = restClient.getCommon(url, auth);
                // The whole body is read as text first; a body that is not JSON makes the
                // JSONObject constructor throw, which the catch turns into a false result.
                resultTxt = Utils.convertStreamToString(is);
                Log.i("Offerings ", resultTxt);
                JSONObject jsonObject = new JSONObject(resultTxt);
                // Payload holds a JSON array of offerings as text, parsed by Gson. A response with
                // neither Payload nor ErrorDetails leaves the result true, so onPostExecute shows
                // an empty list.
                if (!jsonObject.isNull("Payload") && jsonObject.getString("Payload") != null) {
                    String payload = jsonObject.getString("Payload");
                    Gson gson = new Gson();
                    offerings = gson.fromJson(payload, new TypeToken<List<LightWeightOffering>>() {
                    }.getType());
                    result = true;
                } else if (!jsonObject.isNull("ErrorDetails") && jsonObject.getString("ErrorDetails") != null) {
                    result = false;
                    // Throwing sends the server's ErrorDetails text through the catch, where it is
                    // stored in error.
                    throw new Exception(jsonObject.getString("ErrorDetails"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Network, parsing and server errors all end here with a false result.
                error = ex.getMessage();
                result = false;
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground; the list stays hidden until
            // onPostExecute shows it again.
            pb_icon.setVisibility(View.VISIBLE);
            listOffering.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Like offeringSuccess: once the fragment is detached there is no activity to show
            // the list or the error in.
            if (getActivity() == null) {
                return;
            }
            pb_icon.setVisibility(View.GONE);
            listOffering.setVisibility(View.VISIBLE);
            // On failure the list is made visible but gets no new adapter, and the dialog shows
            // the stored error text.
            if (!success) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.label_error))
                        .setMessage(error)
                        .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .show();
            } else {
                offeringSuccess(offerings);
            }
        }
    }
}
