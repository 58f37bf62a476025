/*
 * Opens the drawer screen with the customer's profile in its frame.
 */
package com.altefen.activity;

import android.os.Bundle;

import com.altefen.R;
import com.altefen.fragment.AltefenPref;
import com.altefen.fragment.MyProfileFragment;

/**
 * Drawer screen that shows MyProfileFragment in R.id.frame.
 */
public class CustomerProfileActivity extends IbankBaseDrawerActivity {
    private AltefenPref altefenPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        altefenPref = new AltefenPref(this);
        setContentView(R.layout.subaccount_activity);
        super.onCreateDrawer(this, R.id.myprofile, altefenPref);
        // No savedInstanceState check here, so every creation, including after rotation, puts a
        // fresh MyProfileFragment into the frame.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, new MyProfileFragment()).commit();
    }
}
