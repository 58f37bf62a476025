/*
 * Shows the purchases list inside the shared drawer, with the purchases item checked.
 */
package com.altefen.activity.ui.nyenwezi;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.altefen.R;
import com.altefen.fragment.Nyenwezi.NyenweziPurchasesFragment;
import com.altefen.fragment.AltefenPref;

public class MyPurchaseListActivity extends BaseNyenweziDrawerActivity {

    private AltefenPref altefenPref;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        altefenPref = new AltefenPref(this);
        setContentView(R.layout.activity_my_purchase_list);
        // onCreateDrawer needs the layout set above, since it finds the toolbar and drawer in it.
        super.onCreateDrawer(this, R.id.view_purchases,altefenPref);
        NyenweziPurchasesFragment nyenweziPurchasesFragment = NyenweziPurchasesFragment.newInstance();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The fragment replaces the frame without a back-stack entry, so back opens the drawer
        // rather than removing the list.
        ft.replace(R.id.frame, nyenweziPurchasesFragment);
        ft.commit();
    }


}
