/*
 * Links the fragment's view fields and date click handler to views in its inflated layout, and
 * unbind reverses that. The constructor looks up each view by ID and casts it to its field's type.
 * It attaches listeners on both date buttons that forward to onDateSelectClick, and keeps those
 * two views so unbind can detach them. A second unbind throws.
 */
package com.altefen.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altefen.R;

public class TransactionHistoryFragment_ViewBinding implements Unbinder {
  private TransactionHistoryFragment target;

  private View viewDateStart;

  private View viewDateEnd;

  public TransactionHistoryFragment_ViewBinding(final TransactionHistoryFragment target,
      View source) {
    this.target = target;

    View view;
    // If the view is missing, the description string names the field in the resulting error.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mListView'", ListView.class);
    target.mProgressView = Utils.findRequiredViewAsType(source, R.id.img_icon, "field 'mProgressView'", ProgressBar.class);
    target.mStartDateView = Utils.findRequiredViewAsType(source, R.id.tv_fecha_start1, "field 'mStartDateView'", TextView.class);
    target.mEndDateView = Utils.findRequiredViewAsType(source, R.id.tv_fecha_end1, "field 'mEndDateView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_buttons_date_start, "method 'onDateSelectClick'");
    viewDateStart = view;
    // Clicks that arrive in quick succession are dropped, so a double tap opens one picker.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDateSelectClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_buttons_date_end, "method 'onDateSelectClick'");
    viewDateEnd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDateSelectClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    TransactionHistoryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else makes a repeated call hit the check above.
    this.target = null;

    target.mListView = null;
    target.mProgressView = null;
    target.mStartDateView = null;
    target.mEndDateView = null;

    viewDateStart.setOnClickListener(null);
    viewDateStart = null;
    viewDateEnd.setOnClickListener(null);
    viewDateEnd = null;
  }
}
