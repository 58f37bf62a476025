/*
 * Spinner adapter for staff members. It shows each person's full name in a right-chevron row when
 * closed and in checked rows in the dropdown, and uses the person id as the item id.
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
import com.altefen.bean.StaffLightWeight;

import java.util.ArrayList;

public class SpinStaffAdapter extends BaseAdapter {
    ArrayList<StaffLightWeight> staffLightWeights;
    LayoutInflater inflater;

    public SpinStaffAdapter(Context context, ArrayList<StaffLightWeight> staffLightWeights) {
        this.staffLightWeights = staffLightWeights;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return staffLightWeights.size();
    }

    @Override
    public Object getItem(int i) {
        return staffLightWeights.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returning the person id means getSelectedItemId gives the staff member's id, not the
        // list position.
        return staffLightWeights.get(i).getPersonId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is not reused.
        TextView textView = (TextView) inflater.inflate(R.layout.generic_drawable_spinner_chev_right_row, parent, false);
        textView.setText(staffLightWeights.get(position).getFullName());
        return textView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        CheckedTextView textView = (CheckedTextView) inflater.inflate(R.layout.generic_spinner_dropdown_row, parent, false);
        textView.setText(staffLightWeights.get(position).getFullName());
        return textView;
    }
}
