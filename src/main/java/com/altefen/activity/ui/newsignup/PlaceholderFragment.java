/*
 * Supplies a plain page fragment that inflates the new_sign_up_fragment layout. newInstance stores
 * the page index in the arguments bundle, and onCreate reads it back after obtaining a
 * NewAccountPageViewModel.
 */
package com.altefen.activity.ui.newsignup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.altefen.R;

/**
 * A placeholder fragment containing a simple view.
 */
public class PlaceholderFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    private NewAccountPageViewModel newAccountPageViewModel;

    /**
     * The index goes in the arguments bundle rather than a constructor, so the framework restores
     * it when it recreates the fragment.
     */
    public static PlaceholderFragment newInstance(int index) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_SECTION_NUMBER, index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // of(this) scopes the view model to this fragment, not to the host activity.
        newAccountPageViewModel = ViewModelProviders.of(this).get(NewAccountPageViewModel.class);
        // Arguments are null when the fragment was created without newInstance.
        if (getArguments() != null) {
            int index = getArguments().getInt(ARG_SECTION_NUMBER);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the pager adds the returned view to the container itself.
        View root = inflater.inflate(R.layout.new_sign_up_fragment, container, false);
        final TextView textView = root.findViewById(R.id.section_label);

        return root;
    }
}
