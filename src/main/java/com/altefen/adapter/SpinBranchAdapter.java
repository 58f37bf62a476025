/*
 * Spinner adapter for branches. The closed spinner shows the branch name in a plain drawable
 * spinner row, each dropdown entry is a checked row, and item ids are the branches' own ids.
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
import com.altefen.bean.BranchBean;

import java.util.ArrayList;

public class SpinBranchAdapter extends BaseAdapter {
    ArrayList<BranchBean> branches;
    LayoutInflater inflater;

    public SpinBranchAdapter(Context context, ArrayList<BranchBean> branches) {
        this.branches = branches;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return branches.size();
    }

    @Override
    public Object getItem(int i) {
        return branches.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returning the branch's id means getSelectedItemId gives that id, not the list position.
        return branches.get(i).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This layout has no chevron, unlike the bank, offering and staff spinners; a new row is
        // inflated on every call.
        TextView textView = (TextView) inflater.inflate(R.layout.generic_drawable_spinner_row, parent, false);
        textView.setText(branches.get(position).getName());
        return textView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        CheckedTextView textView = (CheckedTextView) inflater.inflate(R.layout.generic_spinner_dropdown_row, parent, false);
        textView.setText(branches.get(position).getName());
        return textView;
    }
}
