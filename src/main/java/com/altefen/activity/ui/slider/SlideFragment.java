/*
 * The drawable ID travels in the fragment arguments. onCreate copies it into this fragment's own
 * SliderViewModel. The view then observes the view model's image and shows it in an ImageView that
 * fills the slide.
 */
package com.altefen.activity.ui.slider;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

/**
 * One slide: the image whose drawable id it was made with, held by its SliderViewModel.
 */
public class SlideFragment extends Fragment {

    private static final String ARG_IMAGE_ID = "image_id";

    private SliderViewModel sliderViewModel;

    /**
     * Keeping the ID in the arguments lets it survive recreation, when the system rebuilds the
     * fragment without calling this factory.
     */
    public static SlideFragment newInstance(int drawableId) {
        SlideFragment fragment = new SlideFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_IMAGE_ID, drawableId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to this fragment, so each slide has its own and slides do not
        // overwrite each other's image.
        sliderViewModel = ViewModelProviders.of(this).get(SliderViewModel.class);
        sliderViewModel.setImageId(getArguments().getInt(ARG_IMAGE_ID));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built in code, not inflated from a layout.
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Observing with the view lifecycle removes the observer when the view is destroyed, so a
        // recreated view does not add a second observer.
        sliderViewModel.getImage().observe(getViewLifecycleOwner(), imageView::setImageResource);
        return imageView;
    }
}
