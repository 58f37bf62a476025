/*
 * Multi-step sign-up wizard. The pager cannot be swiped and its tabs cannot be tapped, so pages
 * change only through nextPage, previousPage and jumpToPage. The shared view model is cleared on
 * start, and the set of pages depends on whether the client settings both require BVN for sign-up
 * and validate it. A stage label shows the current position.
 */
package com.altefen.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.altefen.R;
import com.altefen.activity.ui.newsignup.NewAccountPageViewModel;
import com.altefen.activity.ui.newsignup.SectionsPagerAdapter;
import com.altefen.controls.CustomViewPager;
import com.altefen.fragment.AltefenPref;

import java.util.Objects;

public class NewSignUpActivity extends AppCompatActivity {
    int currentTab = 1;
    TabLayout tabs;
    TextView textView;
    public final NewAccountPageViewModel newAccountPageViewModel = new NewAccountPageViewModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_sign_up_activity);

        AltefenPref altefenPref = new AltefenPref(this);

        // Starts each sign-up from an empty model.
        newAccountPageViewModel.Clear();
        CustomViewPager viewPager = findViewById(R.id.view_pager);
        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager(), viewPager.getId());

        // True only when both BVN flags are set.
        sectionsPagerAdapter.configurePages(altefenPref.getClientSetting().getRequiredBVNToSignUp() && altefenPref.getClientSetting().isValidateBVN());

        viewPager.setAdapter(sectionsPagerAdapter);
        viewPager.setSwipeable(false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                Fragment currentFragment = sectionsPagerAdapter.getFragment(position);
                // Calls onResume on the page as it becomes selected, so a page can refresh each
                // time it is shown, not only when first created.
                if (currentFragment != null)
                    currentFragment.onResume();
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }
            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
        ((Button) findViewById(R.id.img_back)).setOnClickListener(view -> {
            finish();
        });

        // The TabLayout's first child holds the tab views. Making each one unclickable blocks
        // tapping a tab to jump ahead.
        LinearLayout tabStrip = ((LinearLayout)tabs.getChildAt(0));
        tabStrip.setEnabled(false);
        for(int i=0; i < tabStrip.getChildCount(); i++)
        {
            tabStrip.getChildAt(i).setClickable(false);
        }

        textView = findViewById(R.id.stage_label);
        // The wizard starts on tab index 1, not 0.
        currentTab = 1;
        selectPage();
    }
    void selectPage()
    {
        // A currentTab outside the tab range makes getTabAt return null, and requireNonNull then
        // throws NullPointerException.
        Objects.requireNonNull(tabs.getTabAt(currentTab)).select();
        // The label is currentTab over the tab count minus two; with 6 tabs and currentTab 1 it
        // reads "1/4".
        textView.setText(currentTab +"/" +(tabs.getTabCount() - 2) );
    }

    public void nextPage()
    {
        currentTab++;
        selectPage();
    }
    /**
     * Sets an absolute tab index; the same range rule as selectPage applies.
     */
    public void jumpToPage(int pageNumber)
    {
        currentTab = pageNumber;
        selectPage();
    }
    public void previousPage()
    {
        currentTab--;
        selectPage();
    }
}
