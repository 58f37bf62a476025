/*
 * Spinner adapter for offerings. It shows each offering's name in a right-chevron row when closed
 * and in checked rows in the dropdown, and uses the offering id as the item id.
 */
package com.altefen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.altefen.R;
import com.altefen.bean.LightWeightOffering;

import java.util.ArrayList;

public class SpinOfferingAdapter extends BaseAdapter {
    ArrayList<LightWeightOffering> offerings;
    LayoutInflater inflater;

    public SpinOfferingAdapter(Context context, ArrayList<LightWeightOffering> offerings) {
        this.offerings = offerings;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return offerings.size();
    }

    @Override
    public Object getItem(int i) {
        return offerings.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returning the offering id means getSelectedItemId gives that id, not the list position.
        return offerings.get(i).getOfferingId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is not reused.
        TextView textView = (TextView) inflater.inflate(R.layout.generic_drawable_spinner_chev_right_row, parent, false);
        textView.setText(offerings.get(position).getOfferingName());
        return textView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        CheckedTextView textView = (CheckedTextView) inflater.inflate(R.layout.generic_spinner_dropdown_row, parent, false);
        textView.setText(offerings.get(position).getOfferingName());
        return textView;
    }
}
