/*
 * Shows the rental policy layout inside the Nyenwezi drawer, with the policy link marked as the
 * current entry and the screen title set to the policy label.
 */
package com.altefen.activity.ui.nyenwezi;

import android.os.Bundle;

import com.altefen.R;
import com.altefen.fragment.AltefenPref;

public class NyenweziPolicyActivity extends BaseNyenweziDrawerActivity {

    AltefenPref altefenPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        altefenPref = new AltefenPref(this);
        setContentView(R.layout.activity_nyenwezi_policy);
        super.onCreateDrawer(this, R.id.lnk_rental_policy, altefenPref);
        setTitle(getString(R.string.label_rental_policy));
    }
}
