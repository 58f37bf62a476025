/*
 * Shows the sub-account creation screen inside the drawer layout. It sets the layout, builds the
 * drawer with the sub-account link as the current item, then puts a new CreateSubAccountFragment
 * into the frame container.
 */
package com.altefen.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.altefen.R;
import com.altefen.fragment.CreateSubAccountFragment;
import com.altefen.fragment.AltefenPref;

public class SubAccountActivity extends IbankBaseDrawerActivity {
    private AltefenPref altefenPref;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        altefenPref = new AltefenPref(this);
        setContentView(R.layout.subaccount_activity);
        // Runs after setContentView, with this screen's sub-account link id passed as the current
        // drawer item.
        super.onCreateDrawer(this, R.id.lnk_sub_account, altefenPref);
        CreateSubAccountFragment fragment = CreateSubAccountFragment.newInstance();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Using replace rather than add leaves only this fragment in the frame on each create.
        fragmentTransaction.replace(R.id.frame, fragment);
        fragmentTransaction.commit();
    }
}
