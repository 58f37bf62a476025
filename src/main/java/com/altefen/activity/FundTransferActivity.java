/*
 * Opens the drawer screen with the transfer source-account picker in its frame.
 */
package com.altefen.activity;

import android.os.Bundle;

import com.altefen.R;
import com.altefen.fragment.AltefenPref;
import com.altefen.fragment.TransferSourceAccountFragment;

/**
 * Drawer screen that shows TransferSourceAccountFragment in R.id.frame.
 */
public class FundTransferActivity extends IbankBaseDrawerActivity {
    private AltefenPref altefenPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        altefenPref = new AltefenPref(this);
        setContentView(R.layout.subaccount_activity);
        super.onCreateDrawer(this, R.id.lnk_transfers_funds, altefenPref);
        // No savedInstanceState check here, so every creation, including after rotation, puts a
        // fresh picker into the frame.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, new TransferSourceAccountFragment()).commit();
    }
}
