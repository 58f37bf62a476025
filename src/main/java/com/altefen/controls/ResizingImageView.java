package com.altefen.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A {@link androidx.appcompat.widget.AppCompatImageView AppCompatImageView} that is resize the
 * bounds based on the dimensions of the
 * {@link android.graphics.drawable.Drawable Drawable}.
 */
public class ResizingImageView extends AppCompatImageView {

    /**
     * These hold the last values passed to the setters and are 0 until a setter runs; onMeasure
     * caps to them.
     */
    private int mMaxWidth;
    private int mMaxHeight;


    /**
     * Creates a new instance of {@link ResizingImageView ResizingImageView}.
     *
     * @param context
     */
    public ResizingImageView(Context context) {
        super(context);
    }

    /**
     * Creates a new instance of {@link ResizingImageView ResizingImageView}.
     *
     * @param context
     * @param attrs
     */
    public ResizingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates a new instance of {@link ResizingImageView ResizingImageView}.
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public ResizingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void setMaxWidth(int maxWidth) {
        super.setMaxWidth(maxWidth);
        this.mMaxWidth = maxWidth;
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        super.setMaxHeight(maxHeight);
        this.mMaxHeight = maxHeight;
    }


    /**
     * Encargado de calcular las dimensiones y posición de la imagen en el ImageView que lo contiene.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Calling super first guarantees a measured size when there is no drawable or a dimension
        // is EXACTLY.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final Drawable d = getDrawable();

        // Verify if there's a drawable.

        if (d != null) {

            // Get widthMode and heightMode.

            final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

            // Proceed to scale the image only if neither of the modes is EXACTLY.

            if (widthMode != MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {

                int maxWidth = mMaxWidth;

                if (widthMode == MeasureSpec.AT_MOST) {

                    // Get the widthSize.

                    final int widthSize = MeasureSpec.getSize(widthMeasureSpec);

                    // If one of them is set using dp or px it's necessary to verify
                    // which one is smaller and set it as the maxWidth so the image
                    // does not exceed the desired size in any of the two directions.

                    if (widthSize < maxWidth) {

                        maxWidth = widthSize;

                    }

                }

                int maxHeight = mMaxHeight;

                if (heightMode == MeasureSpec.AT_MOST) {

                    // Get the heightSize.

                    final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

                    // If one of them is set using dp or px it's necessary to verify
                    // which one is smaller and set it as the maxHeight so the image
                    // does not exceed the desired size in any of the two directions.

                    if (heightSize < maxHeight) {

                        maxHeight = heightSize;

                    }

                }

                // Based on the drawable's dimensions, calculates they aspect ratio of the drawable
                // in order to proceed with the calculation of the width and height.

                final int intrinsicWidth = dipToPixels(getContext(), d.getIntrinsicWidth());
                // Intrinsic sizes are treated as dp and converted to pixels, so the result depends
                // on screen density.
                final int intrinsicHeight = dipToPixels(getContext(), d.getIntrinsicHeight());

                // A 200×100 drawable gives a ratio of 2.0; height is derived from width by
                // dividing by it.
                final float aspectRatio = (float) intrinsicWidth / (float) intrinsicHeight;

                // Neither dimension is fixed, so the image has to be resized.

                int width = intrinsicWidth;

                // It's necessary to take into consideration that for a specific direction
                // of the image there is a maximum so we return the smaller size of these two
                // in order to ensure that the image does not grow out of the bounds.

                width = Math.max(width, getSuggestedMinimumWidth());
                width = Math.min(width, maxWidth);

                // Worked case: intrinsic 400×200, maxWidth 300, maxHeight 120. Width becomes 300
                // and height 150, which the clamp cuts to 120; width is then recomputed to 240,
                // giving 240×120.
                int height = (int) (width / aspectRatio);

                height = Math.max(height, getSuggestedMinimumHeight());
                height = Math.min(height, maxHeight);

                // If for some reason one of the dimensions exceeds it's max as well,
                // we calculate the scaled value now based on that particular dimension
                // because the AT_MOST should theoretically not allow for it to grow more
                // than the particular dimension.

                width = (int) (height * aspectRatio);

                // The minimum-height clamp can push the recomputed width past maxWidth, so width
                // is capped again and height follows the ratio.
                if (width > maxWidth) {

                    width = maxWidth;
                    height = (int) (width / aspectRatio);

                }

                setMeasuredDimension(width, height);

            }

        }

    }

    /**
     * Convert the dipVlue into pixel depending of device density.
     *
     * @param context A {@link Context Context} object.
     * @param dipValue dip value.
     *
     * @return An int value to represent pixel equivalent to dip value.
     */
    private static int dipToPixels(final Context context, final float dipValue) {

        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // The cast truncates: at density 1.5, 33 dip gives 49.5, which becomes 49 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);

    }

}
