/*
 * Shows the list of investment products fetched from the Nyenwezi service and lets the user open a
 * purchase screen for one. onCreateView sets up the preferences and rest client first, because the
 * background LoadProducts task reads both, and then starts that task. The task's onPostExecute
 * binds the result to the list through NyenweziProductAdapter on the UI thread. Tapping a row
 * reads the product from the row view's tag and swaps in ProductPurchaseFragment on the back
 * stack. The isResumed flag, shared by onResume and the task, tells a first display apart from a
 * return to this screen.
 */
package com.altefen.fragment.Nyenwezi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.altefen.R;
import com.altefen.activity.ui.nyenwezi.NyenweziDashboardActivity;
import com.altefen.activity.ui.nyenwezi.NyenweziPolicyActivity;
import com.altefen.adapter.nyenwezi.NyenweziProductAdapter;
import com.altefen.bean.nyenwezi.NyenweziProduct;
import com.altefen.fragment.BaseFragment;
import com.altefen.fragment.AltefenPref;
import com.altefen.services.NyenweziService;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class NyenweziDashboardFragment extends BaseFragment {

    private AltefenPref altefenPref;
    ProgressBar progressBar;
    ListView lv_products;
    ArrayList<NyenweziProduct> products;
    /**
     * False until the first onResume. After that it stays true for the life of this instance, so
     * later resumes and recreated views take the return path.
     */
    boolean isResumed = false;

    public static NyenweziDashboardFragment newInstance() {
        return new NyenweziDashboardFragment();
    }

    public NyenweziDashboardFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout
                .fragment_nyenwezi_dashboard, container, false);
        altefenPref = new AltefenPref(getActivity());
        // initRestClient must run before LoadProducts executes below. doInBackground passes
        // restClient into NyenweziService, so swapping these steps would hand the service whatever
        // restClient held before.
        initRestClient();

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        TextView tv_policy = (TextView) rootView.findViewById(R.id.tv_policy);
        String underlinedLink = "<u>Earn Rent on Your Land</u>";
        tv_policy.setText(Html.fromHtml(underlinedLink));
        // Opens the policy screen and finishes the hosting activity, so Back from the policy
        // screen does not return here.
        tv_policy.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), NyenweziPolicyActivity.class));
            getActivity().finish();
        });

        lv_products = (ListView) rootView.findViewById(R.id.lv_products);

        new NyenweziDashboardFragment.LoadProducts().execute();

        lv_products.setOnItemClickListener((parent, view, position, id) -> {

            // The product comes from the row view's tag, not from position, so the null check
            // ignores a row whose adapter set no tag.
            NyenweziProduct proInfo = (NyenweziProduct) view.getTag();

            if (proInfo != null) {

                Bundle bundle = new Bundle();
                bundle.putParcelable("product", proInfo);

                Fragment newFragment = ProductPurchaseFragment.newInstance(proInfo);
                FragmentTransaction transaction = getActivity()
                        .getSupportFragmentManager().beginTransaction();

                // Replace whatever is in the fragment_container view with this fragment,
                // and add the transaction to the back stack so the user can navigate back
                transaction.replace(R.id.frame, newFragment);
                transaction.addToBackStack(null);

                // Commit the transaction
                transaction.commit();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume follows onCreateView and only sets the flag. Each later resume, such as
        // returning here via Back from the purchase screen, asks the hosting
        // NyenweziDashboardActivity to reload the wallet. The cast throws if the fragment sits in
        // any other activity.
        if (this.isResumed) {
            ((NyenweziDashboardActivity) getActivity()).ReloadWallet();
        }

        this.isResumed = true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void loadProducts() {

        String json = null;
        try {
            InputStream is = getActivity().getAssets().open("products.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.i("Products", ex.getMessage());
        }

        if (json != null) {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<NyenweziProduct>>() {
            }.getType();
            this.products = gson.fromJson(json, listType);
        } else {
            Log.i("Info", "loadProducts: json: null");
        }
    }

    private class LoadProducts extends AsyncTask<String, Void, Boolean> {

        String _errorDetails;

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                NyenweziService nyenweziService = new NyenweziService(altefenPref, restClient);
                // Replaces the products field with the service result, passing the string "true".
                // Any exception is caught and its message is kept for onPostExecute.
                products = nyenweziService.GetProducts(String.valueOf(true));
            } catch (Exception ex) {
                ex.printStackTrace();
                _errorDetails = ex.getMessage();
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            // On the first load isResumed is still false, so the spinner shows. When the view is
            // rebuilt after Back, the list reloads without showing it.
            if (!isResumed) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(Boolean status) {
            // Hidden before the isAdded check. If the fragment has been detached by the time the
            // load ends, nothing else is touched, since getActivity and getString need an attached
            // fragment.
            progressBar.setVisibility(View.GONE);
            if (isAdded()) {
                if (status) {
                    NyenweziProductAdapter adapter = new
                            NyenweziProductAdapter(NyenweziDashboardFragment.this.getActivity(),
                            products);
                    lv_products.setAdapter(adapter);
                } else {
                    // When IsSessionExpired returns true for the message, no dialog is shown here.
                    if (!IsSessionExpired(_errorDetails)) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.label_error))
                                .setMessage(_errorDetails)
                                .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                })
                                .show();
                    }
                }
            }
        }
    }
}
