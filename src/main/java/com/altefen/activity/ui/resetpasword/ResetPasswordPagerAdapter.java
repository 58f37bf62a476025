/*
 * Supplies the reset-password pager with fragments chosen by page name. The page list starts empty
 * and getCount returns its size, so configurePages must run before the pager uses the adapter. It
 * adds four names: a blank page, "Validate Account", "Verify Secret" and another blank page.
 * getItem maps each name through PageEnum, and names it does not know get a PlaceholderFragment.
 * instantiateItem records each created fragment by position so that getFragment can return it.
 */
package com.altefen.activity.ui.resetpasword;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.altefen.activity.ui.newsignup.PlaceholderFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ResetPasswordPagerAdapter extends FragmentStatePagerAdapter {

    private FragmentManager mFragmentManager;
    private final Context mContext;
    int pagerViewId;
    /**
     * destroyItem leaves entries in place, so getFragment returns the last fragment created at a
     * position.
     */
    private Map<Integer, Fragment> mFragmentList;
    private ArrayList<String> pages = new ArrayList<String>();

    private enum PageEnum {

        Validate_Account("Validate Account"),
        Verify_Secret("Verify Secret");

        private String name;

        private PageEnum(String name) {
            this.name = name;
        }

        /**
         * Turns a display name into a constant name, e.g. "Verify Secret" becomes "Verify_Secret".
         * An unknown name makes valueOf throw IllegalArgumentException, which is why getItem
         * checks contains first.
         */
        public static PageEnum getByName(String name) {
            return valueOf(name.replaceAll(" ", "_"));
        }

        public String getName() {
            return name;
        }

        /**
         * Compares display names exactly, so the blank page names match nothing.
         */
        public static boolean contains(String test) {
            for (PageEnum c : PageEnum.values()) {
                if (c.getName().equals(test)) {
                    return true;
                }
            }
            return false;
        }

    }

    public ResetPasswordPagerAdapter(Context context, FragmentManager fm, int pagerViewId) {
        super(fm);
        mContext = context;
        this.pagerViewId = pagerViewId;
        mFragmentManager = fm;
        mFragmentList = new HashMap<Integer, Fragment>();
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Keep a reference to each created fragment by position
        Object createdObject = super.instantiateItem(container, position);
        if (createdObject instanceof Fragment) {
            Fragment createdFragment = (Fragment) createdObject;
            mFragmentList.put(position, createdFragment);
        }
        return createdObject;
    }

    public Fragment getFragment(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Check if the object being destroyed is an instance of the fragment class
        if (object instanceof Fragment) {
            // Log the position of the removed fragment
            Log.e("Removed", position + "");
        }
    }


    @Override
    public Fragment getItem(int position) {
        String pageTitle = getPageName(position);
        // For example, position 0 holds "", which is not a known name and gives a placeholder,
        // while position 2 holds "Verify Secret" and gives the secret-question page.
        if (PageEnum.contains(pageTitle)) {
            PageEnum pageEnum = PageEnum.getByName(pageTitle);
            switch (pageEnum) {
                case Validate_Account:
                    return ResetPasswordFragment.newInstance();
                case Verify_Secret:
                    return VerifySecretQuestionFragment.newInstance();
                default:
                    return PlaceholderFragment.newInstance(position);
            }
        } else
            return PlaceholderFragment.newInstance(position);
    }

    /**
     * Appends on every call, so calling it twice leaves eight pages.
     */
    public void configurePages() {
        pages.add("");
        pages.add(PageEnum.Validate_Account.getName());
        pages.add(PageEnum.Verify_Secret.getName());
        pages.add("");
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return getPageName(position);
    }

    private String getPageName(int position) {
        // A position outside the list throws IndexOutOfBoundsException.
        return this.pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }


}
