/*
 * A plain PagerAdapter that shows one stretched ImageView per drawable id. instantiateItem creates
 * and adds the view and returns it as the page key, isViewFromObject matches pages by identity,
 * and destroyItem removes the view.
 */
package com.altefen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SliderAdapter extends PagerAdapter {


    private Context mContext;
    private List<Integer> mImageIds;

    public SliderAdapter(Context context) {
        this.mContext = context;
        mImageIds = new ArrayList<>();
    }

    /**
     * Appends to the list: ids already present stay, so repeating a call repeats the slides.
     */
    public void setImages(List<Integer> aList) {
        mImageIds.addAll(aList);
    }

    @Override
    public int getCount() {
        return mImageIds.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        // FIT_XY stretches the image to fill the page on both axes, without keeping its aspect
        // ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(mImageIds.get(position));
        // Index 0 inserts the page at the front of the container's children.
        container.addView(imageView, 0);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the ImageView returned by instantiateItem, so the cast holds.
        container.removeView((ImageView) object);
    }
}
