/*
 * Implements the ButterKnife Unbinder for ReceiptViewerActivity. The constructor finds each bound
 * view in the given tree, casts it, assigns it to the activity's field, and routes the three
 * buttons' clicks to onBtnSave, onBtnshare and onBtnClose through DebouncingOnClickListener.
 * unbind clears those fields and listeners and can run only once. The one-argument constructor
 * uses the window's decor view as the root.
 */
package com.altefen.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.altefen.R;

public class ReceiptViewerActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private ReceiptViewerActivity target;

  /**
   * The three button views are kept so that unbind can detach their click listeners.
   */
  private View view7f080045;

  private View view7f080046;

  private View view7f080043;

  public ReceiptViewerActivity_ViewBinding(ReceiptViewerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ReceiptViewerActivity_ViewBinding(final ReceiptViewerActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails if the id is absent or the view has the wrong type; the quoted
    // text names the field in that error.
    target.imageViewPdf = Utils.findRequiredViewAsType(source, R.id.img_imageView, "field 'imageViewPdf'", ImageView.class);
    // The view is found and cast in two steps because the same view also receives a click
    // listener.
    view = Utils.findRequiredView(source, R.id.btn_save, "field 'btn_save' and method 'onBtnSave'");
    target.btn_save = Utils.castView(view, R.id.btn_save, "field 'btn_save'", FloatingActionButton.class);
    view7f080045 = view;
    // The debouncing listener forwards a click to the activity method and drops rapid repeats.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnSave();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_share, "field 'btn_share' and method 'onBtnshare'");
    target.btn_share = Utils.castView(view, R.id.btn_share, "field 'btn_share'", FloatingActionButton.class);
    view7f080046 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnshare();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_close, "field 'btn_close' and method 'onBtnClose'");
    target.btn_close = Utils.castView(view, R.id.btn_close, "field 'btn_close'", FloatingActionButton.class);
    view7f080043 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnClose();
      }
    });
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_transaction_date = Utils.findRequiredViewAsType(source, R.id.tv_transaction_date, "field 'tv_transaction_date'", TextView.class);
    target.tv_transaction_type = Utils.findRequiredViewAsType(source, R.id.tv_transaction_type, "field 'tv_transaction_type'", TextView.class);
    target.tv_amount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tv_amount'", TextView.class);
    target.tv_source_account = Utils.findRequiredViewAsType(source, R.id.tv_source_account, "field 'tv_source_account'", TextView.class);
    target.tv_source_account_name = Utils.findRequiredViewAsType(source, R.id.tv_source_account_name, "field 'tv_source_account_name'", TextView.class);
    target.tv_benficiary_account_number = Utils.findRequiredViewAsType(source, R.id.tv_benficiary_account_number, "field 'tv_benficiary_account_number'", TextView.class);
    target.tv_benficiary_account_name = Utils.findRequiredViewAsType(source, R.id.tv_benficiary_account_name, "field 'tv_benficiary_account_name'", TextView.class);
    target.tv_benficiary_bank = Utils.findRequiredViewAsType(source, R.id.tv_benficiary_bank, "field 'tv_benficiary_bank'", TextView.class);
    target.tv_narration = Utils.findRequiredViewAsType(source, R.id.tv_narration, "field 'tv_narration'", TextView.class);
    target.tv_enquiry = Utils.findRequiredViewAsType(source, R.id.tv_enquiry, "field 'tv_enquiry'", TextView.class);
  }

  @Override
  public void unbind() {
    ReceiptViewerActivity target = this.target;
    // Throws on a second call instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewPdf = null;
    target.btn_save = null;
    target.btn_share = null;
    target.btn_close = null;
    target.tv_name = null;
    target.tv_transaction_date = null;
    target.tv_transaction_type = null;
    target.tv_amount = null;
    target.tv_source_account = null;
    target.tv_source_account_name = null;
    target.tv_benficiary_account_number = null;
    target.tv_benficiary_account_name = null;
    target.tv_benficiary_bank = null;
    target.tv_narration = null;
    target.tv_enquiry = null;

    // Removing the listeners drops their references to the activity.
    view7f080045.setOnClickListener(null);
    view7f080045 = null;
    view7f080046.setOnClickListener(null);
    view7f080046 = null;
    view7f080043.setOnClickListener(null);
    view7f080043 = null;
  }
}
