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
            // The candidate is the existing text followed by the inserted text, whatever the
            // insertion point. Text that is not an int is rejected by returning "".
            int input = Integer.parseInt(dest.toString() + source.toString());
            if (isInRange(min, max,input)) {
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
