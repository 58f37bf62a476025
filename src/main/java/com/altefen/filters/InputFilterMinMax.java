package com.altefen.filters;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterMinMax implements InputFilter {

    private int min;
    private int max;

    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public InputFilterMinMax(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // The candidate is the text as it will read: the inserted text in place of the
            // replaced part. Text that is not an int is rejected by returning "".
            int input = Integer.parseInt(dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
            // A positive number below the minimum is kept while one more digit stays within the
            // maximum, so that 25 can be typed digit by digit for 10 to 100.
            if (isInRange(min, max,input) || (input > 0 && input < Math.min(min, max) && input * 10L <= Math.max(min, max))) {
                // Returning null accepts the input unchanged.
                return null;
            }
        } catch (NumberFormatException nfe) { }
        return "";
    }

    private boolean isInRange(int a, int b, int c) {
        // The bounds are inclusive and accepted in either order, so (10, 1) allows 1 to 10.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
