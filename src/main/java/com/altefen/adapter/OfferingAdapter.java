/*
 * Lists offerings by name in service_row rows and greys out disabled ones. Each row is newly
 * inflated and tagged with its LightWeightOffering.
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
import com.altefen.bean.LightWeightOffering;

import java.util.ArrayList;

public class OfferingAdapter extends BaseAdapter {


    private ArrayList<LightWeightOffering> _offerings;
    private LayoutInflater adapInf;
    /**
     * Kept so getView can read colour resources.
     */
    Context context;

    /*
    **constructor
     */
    public OfferingAdapter(Context context, ArrayList<LightWeightOffering> myOfferings) {
        this._offerings = myOfferings;
        adapInf = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return _offerings.size();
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
        LightWeightOffering lightWeightOffering = _offerings.get(position);
        //fill the views
        tv_name.setText(lightWeightOffering.getOfferingName());

        // No else branch is needed because every row is newly inflated. An enabled offering
        // therefore keeps the layout's default colour rather than a grey left over from an earlier
        // row.
        if (lightWeightOffering.isDisabled()) {
            tv_name.setTextColor(context.getResources().getColor(R.color.colorDarkGray));
        }

        //set the item as tag
        layout.setTag(lightWeightOffering);

        // Code holding the row can recover the offering through getTag.
        return layout;
    }
}
