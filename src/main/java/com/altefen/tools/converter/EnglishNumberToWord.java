package com.altefen.tools.converter;

import android.icu.text.RuleBasedNumberFormat;

import java.util.Locale;

/**
 * Spells a whole number out in lower-case English words, e.g. 1500 as "one thousand five hundred".
 */
public final class EnglishNumberToWord {

    private EnglishNumberToWord() {
    }

    public static String convert(long number) {
        return new RuleBasedNumberFormat(Locale.ENGLISH, RuleBasedNumberFormat.SPELLOUT).format(number);
    }
}
