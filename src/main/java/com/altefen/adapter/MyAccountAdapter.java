/*
 * Renders the user's own accounts as list rows. Each item gets a newly inflated row filled with
 * the type, the number, a grouped two-decimal balance and the customer name cut at its first
 * bracket. The bean is stored as the row's tag.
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
import com.altefen.bean.MyAccountBean;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MyAccountAdapter extends BaseAdapter {
    private ArrayList<MyAccountBean> _myAccountBean;
    private LayoutInflater adapInf;

    /*
    **constructor
     */
    public MyAccountAdapter(Context context, ArrayList<MyAccountBean> myAccountBean) {
        this._myAccountBean = myAccountBean;
        adapInf = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return _myAccountBean.size();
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
        RelativeLayout layout = (RelativeLayout) adapInf.inflate(R.layout.myaccount_row, parent, false);
        //get the TextViews
        TextView tv_acctType = layout.findViewById(R.id.tv_accountType);
        TextView tv_account_no = layout.findViewById(R.id.tv_account_nro);
        TextView tv_accountBalance = layout.findViewById(R.id.tv_accountBalance);
        TextView tv_custName = layout.findViewById(R.id.tv_accountName);
        //get the choices
        MyAccountBean myaccountBean = _myAccountBean.get(position);
        //fill the views
        tv_acctType.setText(myaccountBean.getAccountType());
        tv_account_no.setText(myaccountBean.getAccountNumber());
        // Groups thousands and keeps two fixed decimals: 1234.5 becomes "1,234.50" and -50 becomes
        // "-50.00". Because the integer digit is optional, 0.5 becomes ".50". Rounding is
        // half-even by default.
        DecimalFormat formatter = new DecimalFormat("#,###.00");
        tv_accountBalance.setText(formatter.format(myaccountBean.getAccountBalance()));
        String custName = myaccountBean.getCustomerName();
        // A null name leaves the layout's own text in place.
        if (custName != null) {
            int pos = custName.indexOf("[");
            // A bracket anywhere, including position 0, trims the name: "Main [17]" becomes "Main
            // " and "[17] Main" becomes an empty name.
            if (pos >= 0) {
                custName = custName.substring(0, pos);
            }
            tv_custName.setText(custName);
        }

        //set the item as tag
        layout.setTag(myaccountBean);

        // The bean stored as the tag lets code holding the row view get the account back through
        // getTag.
        return layout;
    }
}
