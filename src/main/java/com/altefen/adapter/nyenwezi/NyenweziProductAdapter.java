/*
 * Shows a list of NyenweziProduct offerings, one inflated row per product. Each row hides the
 * rental note, the designation and the area when they don't apply, and prints the price through
 * Utils.formatCurrency with Common.CURRENCY_NGR. Both the row and its buy button carry the product
 * as a tag. A tap on the buy button is forwarded to the ListView's item-click handling, so one
 * listener serves the whole list.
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

import com.andexert.library.RippleView;
import com.altefen.R;
import com.altefen.bean.nyenwezi.NyenweziProduct;
import com.altefen.tools.Common;
import com.altefen.tools.Utils;

import java.util.ArrayList;

public class NyenweziProductAdapter extends BaseAdapter {


    /**
     * Kept as the list passed in and read directly by getCount, getItem and getView.
     */
    ArrayList<NyenweziProduct> products;

    private LayoutInflater adapInf;


    public NyenweziProductAdapter(Context ctx, ArrayList<NyenweziProduct> products)
    {
        this.products = products;
        adapInf = LayoutInflater.from(ctx);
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
        // The row ID is the product's offering ID, so it is what item-click listeners receive.
        return products.get(position).getOfferingId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout layout = (RelativeLayout) adapInf.inflate(R.layout.nyenwezi_product_row, parent, false);
        TextView description = (TextView) layout.findViewById(R.id.tv_description);
        TextView landusetype = (TextView) layout.findViewById(R.id.tv_landuse);
        TextView designation = (TextView) layout.findViewById(R.id.tv_designation);
        TextView price = (TextView) layout.findViewById(R.id.tv_price);
        TextView area = (TextView) layout.findViewById(R.id.tv_area);


        NyenweziProduct product = products.get(position);

        description.setText(product.getDescription());

        // The rental note is shown only when renting is allowed; otherwise the view is hidden
        // rather than left blank.
        if (product.isAllowRenting()) {

            landusetype.setText("* Has Rental Option ");
        } else {
            landusetype.setVisibility(View.GONE);
        }

        // Designation is hidden when Utils.isNullOrEmpty reports it missing.
        if (!Utils.isNullOrEmpty(product.getDesignation())) {

            designation.setText(product.getDesignation());
        } else {
            designation.setVisibility(View.GONE);
        }
        // Areas below 1 are hidden, and the int cast truncates the rest; 450.75 shows as "450sqm".
        if (product.getSquareMeter() >= 1) {
            area.setText((int) product.getSquareMeter() + "sqm");
        } else {
            area.setVisibility(View.GONE);
        }
        price.setText(Utils.formatCurrency(product.getPrice(),Common.CURRENCY_NGR));

        layout.setTag(product);

        RippleView rv_buy = (RippleView) layout.findViewById(R.id.rv_buy);
        rv_buy.setTag(product);

        // The click is passed on as an item click with the button as the view and ID 0; the cast
        // runs at click time and needs the parent to be a ListView.
        rv_buy.setOnClickListener(v->((ListView) parent).performItemClick(v, position, 0));

        return layout;
    }

}
