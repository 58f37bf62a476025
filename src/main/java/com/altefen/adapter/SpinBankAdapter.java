/*
 * Spinner adapter for banks. The closed spinner shows the selected bank's name in a right-chevron
 * row, the open list shows each name in a checked row, and item ids are the banks' own ids.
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
import com.altefen.bean.BankBean;

import java.util.ArrayList;

public class SpinBankAdapter extends BaseAdapter {
    ArrayList<BankBean> bankBeans;
    LayoutInflater inflater;

    public SpinBankAdapter(Context context, ArrayList<BankBean> banks) {
        this.bankBeans = banks;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return bankBeans.size();
    }

    @Override
    public Object getItem(int i) {
        return bankBeans.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returning the bank's id means getSelectedItemId gives that id, not the list position.
        return bankBeans.get(i).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused; a new row is inflated on every call.
        TextView textView = (TextView) inflater.inflate(R.layout.generic_drawable_spinner_chev_right_row, parent, false);
        textView.setText(bankBeans.get(position).getName());
        return textView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        CheckedTextView textView = (CheckedTextView) inflater.inflate(R.layout.generic_spinner_dropdown_row, parent, false);
        textView.setText(bankBeans.get(position).getName());
        return textView;
    }
}
