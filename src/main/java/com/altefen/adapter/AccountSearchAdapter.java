/*
 * Renders account search results as list rows. Each item gets a newly inflated row showing the
 * account type, the number, a colour-coded balance and the account name cut at its first bracket.
 * The row keeps its bean as the view tag.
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
import com.altefen.bean.AccountSearchApiInfo;

import java.util.ArrayList;

public class AccountSearchAdapter extends BaseAdapter {

    private ArrayList<AccountSearchApiInfo> accountSearchApiInfos;
    private LayoutInflater adapInf;
    private Context context;

    public AccountSearchAdapter(Context context, ArrayList<AccountSearchApiInfo> accountSearchApiInfos) {
        this.accountSearchApiInfos = accountSearchApiInfos;
        adapInf = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return accountSearchApiInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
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
        AccountSearchApiInfo accountSearchApiInfo = accountSearchApiInfos.get(position);
        //fill the views
        tv_acctType.setText(accountSearchApiInfo.getAccountType());
        tv_account_no.setText(accountSearchApiInfo.getAccountNumber());
        // Adding an empty string gives the number's plain string form, with no grouping or fixed
        // decimals.
        tv_accountBalance.setText(accountSearchApiInfo.getAccountBalance() + "");
        // A negative balance shows in red; zero and positive balances show in green. For example,
        // -5 is red and 0 is green.
        if (accountSearchApiInfo.getAccountBalance() < 0) {
            tv_accountBalance.setTextColor(this.context.getResources().getColor(R.color.colorRed));
        } else {
            tv_accountBalance.setTextColor(this.context.getResources().getColor(R.color.colorGreen));

        }

        String custName = accountSearchApiInfo.getAccountName();
        // A null name leaves the name field showing whatever the layout defines.
        if (custName != null) {
            int pos = custName.indexOf("[");
            // Only a bracket after the first character trims the name: "Main Savings [17]" becomes
            // "Main Savings " with the trailing space kept. A name that starts with "[" (pos 0) or
            // has no bracket (pos -1) is shown whole.
            if (pos > 0) {
                custName = custName.substring(0, custName.indexOf("["));
            }
            tv_custName.setText(custName);
        }


        //set the item as tag
        layout.setTag(accountSearchApiInfo);

        // The row carries its bean as the tag, so code holding the row view can read the account
        // back with getTag.
        return layout;
    }
}
