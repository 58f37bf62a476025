/*
 * Runs a multi-step password reset as pages of a pager with a tab strip, where the user can
 * neither swipe nor tap a tab. Pages change only through nextPage, previousPage and jumpToPage,
 * which set currentTab and then call selectPage to select that tab and refresh an "n/m" stage
 * label. Each time a page becomes selected, its fragment's onResume is run again so the page can
 * refresh. The shared view model is cleared on every create.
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
import com.altefen.activity.ui.resetpasword.ResetPasswordPageViewModel;
import com.altefen.activity.ui.resetpasword.ResetPasswordPagerAdapter;
import com.altefen.controls.CustomViewPager;
import com.altefen.fragment.AltefenPref;

import java.util.Objects;

public class ResetPasswordActivity extends AppCompatActivity {
    /**
     * Index of the selected tab; it starts at 1, not 0, and the label shows it directly as the
     * current stage.
     */
    int currentTab = 1;
    TabLayout tabs;
    TextView textView;
    public final ResetPasswordPageViewModel resetPasswordPageViewModel = new ResetPasswordPageViewModel();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        AltefenPref altefenPref = new AltefenPref(this);
        resetPasswordPageViewModel.Clear();
        final CustomViewPager viewPager = findViewById(R.id.view_pager);
        ResetPasswordPagerAdapter adapter = new ResetPasswordPagerAdapter(this, getSupportFragmentManager(), viewPager.getId());
        adapter.configurePages();
        viewPager.setAdapter(adapter);
        viewPager.setSwipeable(false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The adapter can return null for a page whose fragment it has not built yet, so
                // the null check skips the refresh for that page.
                Fragment fragment = adapter.getFragment(position);
                if (fragment != null) {
                    fragment.onResume();
                }
            }


            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
        ((Button) findViewById(R.id.img_back)).setOnClickListener(v -> finish());
        // ensure the user can only navigate to a page by pressing the next button
        LinearLayout tabStrip = ((LinearLayout)tabs.getChildAt(0));
        tabStrip.setEnabled(false);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            // With every tab view made non-clickable, only the calls below can change the page.
            tabStrip.getChildAt(i).setClickable(false);
        }
        textView = findViewById(R.id.stage_label);
        currentTab = 1;

        selectPage();
    }

    void selectPage() {
        // getTabAt returns null for an index outside the tabs, so requireNonNull makes an
        // out-of-range currentTab throw here instead of failing silently.
        Objects.requireNonNull(tabs.getTabAt(currentTab)).select();
        // The total leaves out two tabs. With 5 tabs and currentTab 1, the label reads "1/3".
        textView.setText(currentTab + "/" + (tabs.getTabCount() - 2));
    }

    public void nextPage() {
        // There is no bounds check, so callers must not step past the last tab or selectPage will
        // throw.
        currentTab++;
        selectPage();
    }

    public void jumpToPage(int page) {
        // The page index is taken as given, so it must be a valid tab index for selectPage.
        currentTab = page;
        selectPage();
    }

    public void previousPage () {
        // Stepping back from tab 0 gives -1, which makes selectPage throw.
        currentTab--;
        selectPage();
    }

}
