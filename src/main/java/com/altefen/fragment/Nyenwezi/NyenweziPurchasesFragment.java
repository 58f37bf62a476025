/*
 * Lists the Nyenwezi purchases of the customer's sign-up account and sends a tap to either a
 * payment screen or a details screen. onCreateView wires the views and starts LoadPurchases. Its
 * onPreExecute picks the account number on the UI thread, doInBackground fetches that account's
 * purchases into the shared purchasedProducts field, and onPostExecute binds them through
 * NyenweziPurchaseProductAdapter. When the result is empty, the list is swapped for a placeholder.
 * Both target screens replace the R.id.frame container and go onto the back stack, so Back returns
 * here, while the buy button leaves for the product dashboard.
 */
package com.altefen.fragment.Nyenwezi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.andexert.library.RippleView;
import com.altefen.R;
import com.altefen.activity.ui.nyenwezi.MyPurchaseListActivity;
import com.altefen.activity.ui.nyenwezi.NyenweziDashboardActivity;
import com.altefen.adapter.nyenwezi.NyenweziPurchaseProductAdapter;
import com.altefen.bean.CustomerAccountInfo;
import com.altefen.bean.nyenwezi.NyenweziProduct;
import com.altefen.bean.nyenwezi.NyenweziPurchase;
import com.altefen.fragment.BaseFragment;
import com.altefen.fragment.AltefenPref;
import com.altefen.services.NyenweziService;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.collections4.IterableUtils;

public class NyenweziPurchasesFragment extends BaseFragment {

    AltefenPref altefenPref;
    ProgressBar progressBar;
    ListView lv_products;
    ArrayList<NyenweziProduct> products;
    /**
     * Written by doInBackground and read by onPostExecute. It starts as an empty list, so it is
     * not null before the task finishes.
     */
    ArrayList<NyenweziPurchase> purchasedProducts;
    RippleView rv_buy;
    RelativeLayout rl_place_holder;

    public static NyenweziPurchasesFragment newInstance() {
        return new NyenweziPurchasesFragment();
    }

    public NyenweziPurchasesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout
                .fragment_nyenwezi_purchases, container, false);
        // Both the rest client and altefenPref must exist before LoadPurchases executes.
        // onPreExecute reads the customer info from altefenPref, and doInBackground builds
        // NyenweziService from both.
        initRestClient();

        altefenPref = new AltefenPref(getActivity());

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        ((MyPurchaseListActivity) getActivity()).getSupportActionBar()
                .setTitle("Products Purchased");

        purchasedProducts = new ArrayList<>();
        products = new ArrayList<>();

        rv_buy = (RippleView) rootView.findViewById(R.id.rv_buy);
        rl_place_holder = (RelativeLayout) rootView.findViewById(R.id.rl_place_holder);
        lv_products = (ListView) rootView.findViewById(R.id.lv_products);

        new LoadPurchases().execute();

        lv_products.setOnItemClickListener((parent, view, position, id) -> {

            // Each row view carries its purchase in its tag, and a view with no tag is ignored.
            NyenweziPurchase proInfo = (NyenweziPurchase) view.getTag();

            if (proInfo != null) {
                // This branches on the view tapped: the pay button opens the payment screen; the
                // view button or the row itself (whose id is the purchase id) opens the details.
                if (view.getId() == R.id.rv_pay) {
                    // The payment fragment receives the purchase so it can show its totals and
                    // post a payment against its purchase id.
                    Fragment newFragment = ProductPurchaseMakePaymentFragment.newInstance(proInfo);
                    FragmentTransaction transaction = getActivity()
                            .getSupportFragmentManager().beginTransaction();

                    // Replace whatever is in the fragment_container view with this fragment,
                    // and add the transaction to the back stack so the user can navigate back
                    transaction.replace(R.id.frame, newFragment);
                    transaction.addToBackStack(null);

                    // Commit the transaction
                    transaction.commit();

                } else {

                    Fragment newFragment = ProductPurchaseDetailsFragment.newInstance(proInfo);
                    FragmentTransaction transaction = getActivity()
                            .getSupportFragmentManager().beginTransaction();

                    // Replace whatever is in the fragment_container view with this fragment,
                    // and add the transaction to the back stack so the user can navigate back
                    transaction.replace(R.id.frame, newFragment);
                    transaction.addToBackStack(null);

                    // Commit the transaction
                    transaction.commit();
                }
            }
        });

        // Finishes this activity after starting the dashboard, so Back from the dashboard does not
        // come back to this list.
        this.rv_buy.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), NyenweziDashboardActivity.class));
            getActivity().finish();
        });

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private class LoadPurchases extends AsyncTask<String, Void, Boolean> {

        /**
         * accountNumber is set in onPreExecute, which AsyncTask runs on the UI thread before
         * doInBackground, so the background step always sees the value chosen there.
         */
        String errorDetails, accountNumber;

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                NyenweziService nyenweziService = new NyenweziService(altefenPref, restClient);
                // With no matching account the list becomes empty without any service call, so
                // onPostExecute shows the placeholder rather than an error.
                purchasedProducts = this.accountNumber == null ? new ArrayList<>() : nyenweziService.GetPurchases(this.accountNumber);
            } catch (Exception ex) {
                ex.printStackTrace();
                errorDetails = ex.getMessage();
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            // The spinner shows on every load; unlike the dashboard, there is no first-load check
            // here.
            progressBar.setVisibility(View.VISIBLE);

            // The account used is the first one whose offering id equals the client's sign-up
            // offering. The comparison uses ==, so the ids are compared by value only if they are
            // primitives. A customer without such an account has no purchases to load.
            CustomerAccountInfo accountInfo = IterableUtils.find(Arrays.asList
                    (altefenPref.getBasicCustomerInfo().getAccounts()),
                    customerAccountInfo -> customerAccountInfo.getOfferingId() == altefenPref
                    .getClientSetting().getSignUpOfferring());

            // Null when IterableUtils.find matches no account.
            this.accountNumber = accountInfo == null ? null : accountInfo.getAccountNumber();
        }

        @Override
        protected void onPostExecute(Boolean status) {
            progressBar.setVisibility(View.GONE);
            // Skips all view work once the fragment is detached; the spinner has already been
            // hidden either way.
            if (isAdded()) {
                if (status) {
                    // Example: an account with three purchases shows the list and hides the
                    // placeholder, and zero purchases does the reverse. The adapter is set in both
                    // cases.
                    if (purchasedProducts.size() > 0) {
                        lv_products.setVisibility(View.VISIBLE);
                        rl_place_holder.setVisibility(View.GONE);
                    } else {
                        lv_products.setVisibility(View.GONE);
                        rl_place_holder.setVisibility(View.VISIBLE);
                    }
                    NyenweziPurchaseProductAdapter adapter = new
                            NyenweziPurchaseProductAdapter(NyenweziPurchasesFragment.this.getActivity(),
                            purchasedProducts);
                    lv_products.setAdapter(adapter);
                } else {
                    // A message that IsSessionExpired accepts produces no dialog here.
                    if (!IsSessionExpired(errorDetails)) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.label_error))
                                .setMessage(errorDetails)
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
