/*
 * getView inflates a service_row for each position and sets its name text. getItem and the row tag
 * expose the same GenericListBean. The list is held by reference rather than copied, so changes
 * the caller makes appear after notifyDataSetChanged.
 */
package com.altefen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altefen.R;
import com.altefen.bean.GenericListBean;

import java.util.ArrayList;

/**
 * One service_row per GenericListBean, showing its name; each row's tag holds the bean for reading
 * back from the view.
 */
public class ListAdapter extends BaseAdapter {

    private ArrayList<GenericListBean> _items;
    private LayoutInflater adapInf;

    public ListAdapter(Context context, ArrayList<GenericListBean> items) {
        _items = items;
        adapInf = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return _items.size();
    }

    @Override
    public Object getItem(int i) {
        return _items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The ID is simply the position, e.g. the third row has ID 2.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call inflates a new row instead of reusing a
        // scrolled-off one.
        RelativeLayout layout = (RelativeLayout) adapInf.inflate(R.layout.service_row, parent, false);
        TextView tv_name = layout.findViewById(R.id.tv_name);

        GenericListBean item = _items.get(position);
        tv_name.setText(item.getName());

        // A click handler can get the bean back from the row view without knowing its position.
        layout.setTag(item);

        return layout;
    }
}
