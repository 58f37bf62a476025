/*
 * Opens the drawer screen with the home account list in its frame.
 */
package com.altefen.activity;

import android.os.Bundle;

import com.altefen.R;
import com.altefen.fragment.AltefenPref;
import com.altefen.fragment.IbankHomeFragment;

/**
 * Drawer screen that shows IbankHomeFragment in R.id.frame.
 */
public class IbankAccountListActivity extends IbankBaseDrawerActivity {
    private AltefenPref altefenPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        altefenPref = new AltefenPref(this);
        setContentView(R.layout.subaccount_activity);
        super.onCreateDrawer(this, R.id.lnk_accounts, altefenPref);
        // No savedInstanceState check here, so every creation, including after rotation, puts a
        // fresh IbankHomeFragment into the frame.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, new IbankHomeFragment()).commit();
    }
}
