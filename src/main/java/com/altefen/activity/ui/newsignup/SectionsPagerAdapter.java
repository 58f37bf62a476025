/*
 * Builds the sign-up pager's list of page titles and turns each title into a fragment.
 * configurePages must fill the pages list before the pager calls getCount, getPageTitle or
 * getItem, since all three index that list. A title matching a PageEnum display name gets its
 * sign-up fragment, and an empty or unknown title gets a PlaceholderFragment. instantiateItem
 * records each fragment by position so getFragment can hand it to callers.
 */
package com.altefen.activity.ui.newsignup;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

    private final Context mContext;
    int pagerViewId;
    private FragmentManager mFragmentManager;
    /**
     * Entries are added or replaced in instantiateItem; destroyItem leaves them in place.
     */
    private Map<Integer, Fragment> mFragmentList;
    /**
     * Ordered page titles: page n shows pages.get(n), and an empty string marks a blank page.
     */
    private ArrayList<String> pages = new ArrayList<>();


    public SectionsPagerAdapter(Context context, FragmentManager fm, int pagerViewId) {
        super(fm);
        mContext = context;
        this.pagerViewId = pagerViewId;
        mFragmentManager = fm;
        mFragmentList = new HashMap<>();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass either returns the fragment it already holds for this position or calls
        // getItem to build one.
        Object createdObject = super.instantiateItem(container, position);
        if (createdObject instanceof Fragment) {
            // remember the fragment for this position so getFragment can return it
            Fragment createdFragment = (Fragment) createdObject;
            mFragmentList.put(position, createdFragment);
        }
        return createdObject;
    }

    /**
     * Returns null for a position that has not been instantiated yet.
     */
    public Fragment getFragment(int position) {
        return mFragmentList.get(position);
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        super.destroyItem(container, position, object);

        if (object instanceof Fragment) {
            // Only logs; the superclass call above already removes the fragment and keeps its
            // saved state.
            Log.e("Removed", String.valueOf(position));

        }

    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        final String page = getPageName(position);

        // Empty titles fail this check and fall through to the PlaceholderFragment return at the
        // end.
        if (PageEnum.contains(page)) {
            PageEnum pageEnum = PageEnum.getByName(page);
            switch (pageEnum) {
                case Contact_Details:
                    return SignupContactDetails.newInstance("", "");
                case Account_Type:
                    return SignupAccountType.newInstance();
                case Confirm_Details:
                    return SignupBvnVerification.newInstance();
                case Basic_Details:
                    return SignupBasicDetails.newInstance();
                case Login_Details:
                    return SignupAccountFragment.newInstance();
                default:
                    return PlaceholderFragment.newInstance(position);
            }
        }

        return PlaceholderFragment.newInstance(position);

    }

    /**
     * Appends to pages, so it must run once before the pager is used; a second call would append a
     * second set. Example: with false the list is "", Contact Details, Basic Details, Login
     * Details, "" (count 5); with true it has 6 entries.
     */
    public void configurePages(boolean confirmDetailsEnabled) {

        pages.add("");
        pages.add(PageEnum.Contact_Details.getName());
        pages.add(PageEnum.Basic_Details.getName());
        pages.add(PageEnum.Login_Details.getName());
        if (confirmDetailsEnabled) {
            // Index 2 is right after Contact Details, so Confirm Details comes before Basic
            // Details.
            pages.add(2, PageEnum.Confirm_Details.getName());
        }
        pages.add("");
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Generate title based on item position
        return getPageName(position);
    }

    private String getPageName(int position) {
        // Throws IndexOutOfBoundsException for a position at or beyond getCount.
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    private enum PageEnum {

        Contact_Details("Contact Details"),
        Account_Type("Account Type"),
        Confirm_Details("Confirm Details"),
        Basic_Details("Basic Details"),
        Login_Details("Login Details");

        private String name;

        PageEnum(String name) {
            this.name = name;
        }

        public static PageEnum getByName(String name) {
            // Maps a display name to a constant name, e.g. "Contact Details" to "Contact_Details".
            // valueOf throws IllegalArgumentException when no constant matches, which is why
            // getItem checks contains first.
            String enumName = name.replaceAll(" ", "_");
            return valueOf(enumName);
        }

        public String getName() {
            return name;
        }

        /**
         * Compares against display names with exact, case-sensitive equals, so "" and unlisted
         * titles return false.
         */
        public static boolean contains(String value) {
            for (PageEnum page : values()) {
                if (page.getName().equals(value)) {
                    return true;
                }
            }
            return false;
        }
    }
}
