/*
 * Holds one slide's image resource id as LiveData. setImageId stores the value, and getImage
 * exposes it through an identity mapping, so observers get the same id back.
 */
package com.altefen.activity.ui.slider;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

public class SliderViewModel extends ViewModel {

    private MutableLiveData<Integer> mImage = new MutableLiveData<>();
    /**
     * The mapping returns its input unchanged; the mapped LiveData only updates while something
     * observes it.
     */
    private LiveData<Integer> mImageId = Transformations.map(mImage, new Function<Integer, Integer>() {
        @Override
        public Integer apply(Integer input) {
            return input;
        }
    });

    /**
     * setValue must be called on the main thread.
     */
    public void setImageId(int imageId) {
        mImage.setValue(imageId);
    }

    public LiveData<Integer> getImage() {
        return mImageId;
    }
}
