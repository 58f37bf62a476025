/*
 * Displays one purchase that arrives through the fragment arguments. newInstance parcels the
 * purchase into the arguments bundle and onCreate reads it back. onCreateView then writes each
 * field into its TextView, so it depends on onCreate having found the argument. It also swaps the
 * host's drawer toggle for an up arrow, which needs the host to be MyPurchaseListActivity.
 */
package com.altefen.fragment.Nyenwezi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altefen.R;
import com.altefen.activity.ui.nyenwezi.MyPurchaseListActivity;
import com.altefen.bean.nyenwezi.NyenweziPurchase;
import com.altefen.fragment.BaseFragment;
import com.altefen.tools.Common;
import com.altefen.tools.TimestampUtils;
import com.altefen.tools.Utils;

import java.text.SimpleDateFormat;

/**
 * One purchase, read only: the product, plots, date, product account, amount due, discount, total
 * paid, balance and, when renting applies, the monthly rent.
 */
public class ProductPurchaseDetailsFragment extends BaseFragment {

    /**
     * Key of the parcelled purchase; newInstance and onCreate must use the same key.
     */
    private static final String ARG_PARAM1 = "purchase";
    NyenweziPurchase purchase;

    /**
     * The purchase goes into the arguments rather than a field, because arguments are restored
     * along with the fragment.
     */
    public static ProductPurchaseDetailsFragment newInstance(NyenweziPurchase purchase) {
        ProductPurchaseDetailsFragment fragment = new ProductPurchaseDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, purchase);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, purchase stays null.
        if (getArguments() != null) {
            purchase = getArguments().getParcelable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The casts below need MyPurchaseListActivity as host. The date is parsed from ISO text
        // and shown as day/month/year on a 12-hour clock. Balance is computed as amount minus
        // total paid, so 500000 due with 200000 paid shows 300000.
        View rootView = inflater.inflate(R.layout.fragment_product_purchase_details, container, false);

        ((MyPurchaseListActivity) getActivity()).setTitle("Purchase Details");
        ((MyPurchaseListActivity) getActivity()).mDrawerToggle.setDrawerIndicatorEnabled(false);
        ((MyPurchaseListActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) rootView.findViewById(R.id.tv_description)).setText(purchase.getProductDescription());
        ((TextView) rootView.findViewById(R.id.tv_plot)).setText(purchase.getNumberofPlots() + " Plot(s)");
        ((TextView) rootView.findViewById(R.id.tv_plot_number)).setText("Plot Number: " + purchase.getPlotNumber());
        ((TextView) rootView.findViewById(R.id.tv_date)).setText(new SimpleDateFormat("dd/MM/yyyy hh:mm a")
                .format(TimestampUtils.parseISOString(purchase.getPurchaseDate())));
        ((TextView) rootView.findViewById(R.id.tv_product_account)).setText("Product Account: " + purchase.getProductAccountNumber());
        ((TextView) rootView.findViewById(R.id.tv_c_total)).setText("Amount Due: " + Utils.formatCurrency(purchase.getAmount(), Common.CURRENCY_NGR));
        ((TextView) rootView.findViewById(R.id.tv_c_discount)).setText("Discount: " + Utils.formatCurrency(purchase.getDiscount(), Common.CURRENCY_NGR));
        ((TextView) rootView.findViewById(R.id.tv_c_amount_paid)).setText("Total Paid: " + Utils.formatCurrency(purchase.getTotalPaid(), Common.CURRENCY_NGR));
        ((TextView) rootView.findViewById(R.id.tv_c_balance)).setText("Balance: " + Utils.formatCurrency(purchase.getAmount() - purchase.getTotalPaid(), Common.CURRENCY_NGR));

        TextView tv_c_rent = (TextView) rootView.findViewById(R.id.tv_c_rent);
        // The rent row appears only for purchases that apply renting; GONE rather than INVISIBLE,
        // so it leaves no gap.
        if (purchase.isApplyRenting()) {
            tv_c_rent.setText("Monthly Rent: " + Utils.formatCurrency(purchase.getMonthlyRent(), Common.CURRENCY_NGR));
        } else {
            tv_c_rent.setVisibility(View.GONE);
        }

        return rootView;
    }
}
