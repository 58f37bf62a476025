/*
 * Shows the contact page inside the shared drawer with the contact item checked, and opens the
 * website in a browser when its link is tapped.
 */
package com.altefen.activity.ui.nyenwezi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.altefen.R;
import com.altefen.fragment.AltefenPref;

public class ContactNyenweziActivity extends BaseNyenweziDrawerActivity {
    AltefenPref altefenPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        altefenPref = new AltefenPref(this);
        // The layout must be set before onCreateDrawer, which looks up the toolbar and drawer in
        // it.
        setContentView(R.layout.activity_contact_nyenwezi);
        super.onCreateDrawer(this, R.id.lnk_contact_us,altefenPref);
        TextView tv_site = findViewById(R.id.lnk_site);
        tv_site.setOnClickListener(v -> {
            Uri uri = Uri.parse("http://www.estate.example");
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);
        });
        setTitle(getString(R.string.label_contact_us));

    }
}
