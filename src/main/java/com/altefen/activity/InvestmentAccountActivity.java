/*
 * Drawer screen that marks the investment entry as checked and shows InvestmentAccountFragment in
 * R.id.frame.
 */
package com.altefen.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.altefen.R;
import com.altefen.fragment.InvestmentAccountFragment;
import com.altefen.fragment.AltefenPref;

public class InvestmentAccountActivity extends IbankBaseDrawerActivity {
    private AltefenPref altefenPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        altefenPref = new AltefenPref(this);
        setContentView(R.layout.investment_account_activity);
        super.onCreateDrawer(this, R.id.lnk_investment_account, altefenPref);
        InvestmentAccountFragment fragment = InvestmentAccountFragment.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // A new fragment replaces the frame on every creation, with no back-stack entry, so back
        // toggles the drawer rather than removing it.
        fragmentTransaction.replace(R.id.frame, fragment);
        fragmentTransaction.commit();
    }
}
