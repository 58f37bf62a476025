/*
 * Feeds a fragment pager one slide per drawable resource id. setImages supplies the ids, the page
 * count is the list size, and SlideFragment.newInstance builds each page when the pager asks for
 * it.
 */
package com.altefen.activity.ui.slider;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link FragmentPagerAdapter} that returns a slide fragment for each
 * image resource id.
 */
public class AutoScrollPagerAdapter extends FragmentPagerAdapter {


    /**
     * Only ever appended to, never cleared, so a second setImages call adds its ids after the
     * first set.
     */
    private List<Integer> mImageIds = new ArrayList<>();

    public AutoScrollPagerAdapter(FragmentManager fm) {
        super(fm);
    }


    public void setImages(List<Integer> aList) {
        mImageIds.addAll(aList);
    }

    @Override
    public int getCount() {
        return mImageIds.size();
    }

    @Override
    public Fragment getItem(int position) {
        // The position indexes straight into the id list, so it must be below getCount.
        return SlideFragment.newInstance(mImageIds.get(position));
    }
}
