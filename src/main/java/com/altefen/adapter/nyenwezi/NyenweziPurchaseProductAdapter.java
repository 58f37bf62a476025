/*
 * Shows a customer's Nyenwezi purchases, one freshly inflated row each. Every row derives a
 * balance from the amount due minus the total paid. That balance colours the row and decides
 * whether the Pay button stays visible. Amounts are formatted with Common.CURRENCY_NGR, and the
 * ISO purchase date is reformatted for display. Pay and View buttons carry the purchase as a tag
 * and forward taps to the ListView's item-click handling, with the ID argument set to 0 or 1 to
 * tell the two buttons apart.
 */
package com.altefen.adapter.nyenwezi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.andexert.library.RippleView;
import com.altefen.R;
import com.altefen.bean.nyenwezi.NyenweziPurchase;
import com.altefen.tools.Common;
import com.altefen.tools.TimestampUtils;
import com.altefen.tools.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class NyenweziPurchaseProductAdapter extends BaseAdapter {


    ArrayList<NyenweziPurchase> products;
    /**
     * Needed for ContextCompat colour lookups in getView.
     */
    Context context;
    private LayoutInflater adapInf;


    public NyenweziPurchaseProductAdapter(Context ctx, ArrayList<NyenweziPurchase> products) {
        this.products = products;
        adapInf = LayoutInflater.from(ctx);

        this.context = ctx;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row ID is the purchase ID.
        return products.get(position).getPurchaseId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RelativeLayout layout = (RelativeLayout) adapInf.inflate(R.layout.nyenwezi_product_purchase_row, parent, false);
        TextView description = (TextView) layout.findViewById(R.id.tv_description);
        TextView plots = (TextView) layout.findViewById(R.id.tv_plots);
        TextView date = (TextView) layout.findViewById(R.id.tv_date);
        TextView price = (TextView) layout.findViewById(R.id.tv_price);
        TextView totalPaid = (TextView) layout.findViewById(R.id.tv_totalpaid);
        TextView balance = (TextView) layout.findViewById(R.id.tv_balance);


        NyenweziPurchase purchase = products.get(position);


        RippleView rv_pay = (RippleView) layout.findViewById(R.id.rv_pay);
        rv_pay.setTag(purchase);

        RippleView rv_view = (RippleView) layout.findViewById(R.id.rv_view);
        rv_view.setTag(purchase);

        // Balance is amount due minus total paid; 100000 minus 99999.5 gives 0.5, which is below
        // 1, so Pay is hidden and the balance turns green, while any balance of 1 or more keeps
        // Pay visible and red.
        double bal = purchase.getAmount() - purchase.getTotalPaid();
        description.setText(purchase.getProductDescription());
        if (bal < 1) {
            rv_pay.setVisibility(View.GONE);
            balance.setTextColor(ContextCompat.getColor(context, R.color.colorGreen));
        } else {
            balance.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
        }

        price.setText("Amount Due: " + Utils.formatCurrency(purchase.getAmount(), Common.CURRENCY_NGR));
        totalPaid.setText("Total Paid: " + Utils.formatCurrency(purchase.getTotalPaid(), Common.CURRENCY_NGR));
        balance.setText("Balance: " + Utils.formatCurrency(bal, Common.CURRENCY_NGR));
        // Plots print as the raw count followed by " Plot(s)".
        plots.setText(purchase.getNumberofPlots() + " Plot(s)");


        // A new formatter per row, using a 12-hour clock with an AM/PM marker in the device's
        // default locale and time zone.
        SimpleDateFormat sdfDateTime = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
        // The stored ISO string is parsed by TimestampUtils and then reformatted with the pattern
        // above.
        date.setText(sdfDateTime.format(TimestampUtils.parseISOString(purchase.getPurchaseDate())));

        layout.setTag(purchase);

        rv_view.setVisibility(View.GONE);

        // ID 0 marks a Pay tap for the list's item-click listener.
        rv_pay.setOnClickListener(v -> ((ListView) parent).performItemClick(v, position, 0));

        // ID 1 marks a View tap, so listeners must check the ID to tell the buttons apart.
        rv_view.setOnClickListener(v -> ((ListView) parent).performItemClick(v, position, 1));

        return layout;
    }

}
