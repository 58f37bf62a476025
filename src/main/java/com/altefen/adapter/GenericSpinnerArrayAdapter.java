/*
 * Spinner adapter over plain strings. The closed spinner uses ArrayAdapter's own view for the
 * constructor's resource, while every dropdown entry is a newly inflated checked row from one
 * fixed layout.
 */
package com.altefen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.altefen.R;

import java.util.ArrayList;

public class GenericSpinnerArrayAdapter extends ArrayAdapter<String> {
    LayoutInflater inflater;

    public GenericSpinnerArrayAdapter(Context context, int resource, String[] array) {
        super(context, resource, array);
        inflater = LayoutInflater.from(context);
    }

    public GenericSpinnerArrayAdapter(Context context, int resource, ArrayList<String> sources) {
        super(context, resource, sources);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires the constructor's resource to be a layout whose root is a TextView.
        TextView textView = (TextView) super.getView(position, convertView, parent);
        textView.setText(getItem(position));
        return textView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // The constructor's resource is not used here: the dropdown always uses this layout, whose
        // root must be a CheckedTextView.
        CheckedTextView row = (CheckedTextView) inflater.inflate(R.layout.generic_spinner_dropdown_row, parent, false);
        row.setText(getItem(position));
        return row;
    }
}
