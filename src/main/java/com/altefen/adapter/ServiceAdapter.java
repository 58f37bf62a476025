/*
 * Lists services by name in the same service_row layout the offering list uses. A new row is
 * inflated for each item and tagged with its ServicesBean.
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
import com.altefen.bean.ServicesBean;

import java.util.ArrayList;

public class ServiceAdapter extends BaseAdapter {

    /**
     * This is the caller's list itself, not a copy, so getCount and getView read its current
     * contents.
     */
    private ArrayList<ServicesBean> _serviceBean;
    private LayoutInflater adapInf;

    /*
    **constructor
     */
    public ServiceAdapter(Context context, ArrayList<ServicesBean> services) {
        _serviceBean = services;
        adapInf = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return _serviceBean.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //map to row layout
        RelativeLayout layout = (RelativeLayout) adapInf.inflate(R.layout.service_row, parent, false);
        //get the name TextView
        TextView tv_name = layout.findViewById(R.id.tv_name);

        //get the choices
        ServicesBean serviceBean = _serviceBean.get(position);
        //fill the views
        tv_name.setText(serviceBean.getName());


        //set the item as tag
        layout.setTag(serviceBean);

        // Tagging the row with its bean lets any code that receives the row view read the
        // ServicesBean back with getTag.
        return layout;
    }
}
