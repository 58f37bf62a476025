/*
 * Shows a sign-in screen with an auto-advancing image slider and tab indicators, and passes a
 * branch list from the launching intent on to the login screen. onCreate builds the pager adapter,
 * fills it by scanning drawable resources, attaches it to the pager and tabs, then starts
 * auto-scrolling. The sign-in button turns the branches back into JSON, opens the login screen and
 * finishes this one.
 */
package com.altefen.activity.ui.slider;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.andexert.library.RippleView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.altefen.R;
import com.altefen.activity.BaseActivity;
import com.altefen.activity.LoginActivity;
import com.altefen.bean.BranchBean;
import com.altefen.controls.AutoScrollViewPager;
import com.altefen.tools.Common;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SliderActivity extends BaseActivity {

    AutoScrollPagerAdapter autoScrollPagerAdapter;
    RippleView rv_signin;
    ArrayList<BranchBean> lstBranchBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slider);


        autoScrollPagerAdapter = new AutoScrollPagerAdapter(getSupportFragmentManager());
        AutoScrollViewPager viewPager = findViewById(R.id.view_pager);




        // Runs before setAdapter, so the pager already sees the full page count when it attaches.
        loadImages();

        if (getIntent().hasExtra("branches")) {
            String lstBranches = getIntent().getStringExtra("branches");
            // Stays null when the intent has no branches extra; the click handler then passes on
            // Gson's "null" text.
            lstBranchBean = new Gson().fromJson(lstBranches, new TypeToken<List<BranchBean>>() {
            }.getType());
        }

        viewPager.setAdapter(autoScrollPagerAdapter);
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);


        rv_signin = findViewById(R.id.rv_signin);

        viewPager.startAutoScroll();
        viewPager.setInterval(Common.AUTO_SCROLL_THRESHOLD_IN_MILLI);
        viewPager.setCycle(true);

        rv_signin.setOnClickListener(v -> {
            Intent intent = new Intent(SliderActivity.this, LoginActivity.class);
            intent.putExtra("branches", new Gson().toJson(lstBranchBean));
            startActivity(intent);
            // Finishing takes the slider off the back stack, so pressing Back on the login screen
            // does not return here.
            finish();
        });
    }

    private void loadImages() {
        // Reads every generated drawable constant by reflection; slides appear in whatever order
        // getFields returns them.
        Field[] aDrawablesFields = R.drawable.class.getFields();
        List<Integer> aDrawables = new ArrayList<>();

        for (Field aField : aDrawablesFields) {
            try {
                // Only drawables whose names begin with m_slider become slides.
                if (aField.getName().startsWith("m_slider")) {
                    Log.i("loadImages: ", aField.getName());
                    aDrawables.add(getDrawable(aField.getName()));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Hands the collected ids to the adapter, which appends them.
        autoScrollPagerAdapter.setImages(aDrawables);
    }

    public int getDrawable(String name) {
        Resources resources = getResources();
        // Looks up the resource id by name at run time; Android returns 0 when no drawable with
        // that name exists in this package.
        return resources.getIdentifier(name, "drawable", getPackageName());
    }


}
