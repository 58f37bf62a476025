/*
 * Binds a list of TransactionHistoryBean entries to account-history rows. Each getView inflates a
 * fresh row, fills the name, comment, balance and date, and styles the amount and icons as credit
 * or debit. The bean is stored as the row's tag, because getItem returns null and getItemId
 * returns 0, so click handlers must read the transaction from the view.
 */
package com.altefen.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.altefen.R;
import com.altefen.bean.TransactionHistoryBean;
import com.altefen.controls.ResizingImageView;

import java.util.List;

public class TransactionHistoryAdapter extends BaseAdapter {
	
	/**
	 * Kept as the list passed in, so getCount and getView always see the caller's current
	 * contents.
	 */
	private List<TransactionHistoryBean> transactions;
	private LayoutInflater adapInf;
	private Context ctx;

	public TransactionHistoryAdapter(Context ctx, List<TransactionHistoryBean> transactions) {
		super();
		this.transactions = transactions;
        adapInf = LayoutInflater.from(ctx);
        this.ctx = ctx;
	}

	@Override
	public int getCount() {
		return this.transactions.size();
	}

	/**
	 * Always null; callers get the transaction through the row's tag instead.
	 */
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
        // A new row is inflated for every position, and convertView is ignored.
        RelativeLayout myaccountLayout = (RelativeLayout)adapInf.inflate(R.layout.myaccount_detail_row, parent, false);
        TextView userName = (TextView)myaccountLayout.findViewById(com.altefen.R.id.tv_username);
        ResizingImageView credit = (ResizingImageView)myaccountLayout.findViewById(R.id.transactTye_credit);
        ResizingImageView debit = (ResizingImageView)myaccountLayout.findViewById(R.id.transactTye_debit);
        TextView comments = (TextView)myaccountLayout.findViewById(R.id.tv_comments);
        TextView Amount = (TextView)myaccountLayout.findViewById(R.id.tv_amount);
        TextView balance = (TextView)myaccountLayout.findViewById(R.id.tv_balance);
        TextView transDate = (TextView)myaccountLayout.findViewById(R.id.tv_trans_date);

        // The SDK level decides which colour lookup is used below.
        int version = Build.VERSION.SDK_INT;

        TransactionHistoryBean transaction = transactions.get(position);

        userName.setText(transaction.getUserName());
		comments.setText(transaction.getComments());
		balance.setText("Bal: "+transaction.getBalanceString());
		transDate.setText(transaction.getFormattedDate());
        // Matching ignores case, so "credit" and "CREDIT" both match; an entry type that is
        // neither Credit nor Debit leaves the amount text and icon visibility as the layout
        // defines them, and a null entry type throws NullPointerException.
        if(transaction.getEntryType().equalsIgnoreCase("Credit")){
            // On API 23 and above the colour comes from ContextCompat, and older versions use
            // Resources.getColor.
            if(version>=Build.VERSION_CODES.M){
                Amount.setTextColor(ContextCompat.getColor(ctx, R.color.colorGreen));
            }else{
                Amount.setTextColor(ctx.getResources().getColor(R.color.colorGreen));
            }
        credit.setVisibility(View.VISIBLE);
        debit.setVisibility(View.GONE);
		// Credit shows getAmountString, while the debit branch builds "-" followed by the raw
		// getAmount value, so the two branches format amounts differently.
		Amount.setText(transaction.getAmountString());
		}else if(transaction.getEntryType().equalsIgnoreCase("Debit")){
            if(version>=Build.VERSION_CODES.M){
                Amount.setTextColor(ContextCompat.getColor(ctx, R.color.colorRed));
            }else {
                Amount.setTextColor(ctx.getResources().getColor(R.color.colorRed));
            }
        debit.setVisibility(View.VISIBLE);
        credit.setVisibility(View.GONE);
        Amount.setText("-"+transaction.getAmount());
        }

        // The bean rides on the row view so item-click listeners can recover it.
        myaccountLayout.setTag(transaction);

		return myaccountLayout;
	}

}
