/*
 * An edit text that checks its content as a date. The text must first match a regex, taken from
 * the parse_pattern attribute or a default, and then parse under a strict per-thread
 * SimpleDateFormat. Each public getter re-parses the current text on every call and stores the
 * outcome in the shared fields.
 */
package com.altefen.maskedittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.altefen.tools.Common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateEditText extends MaskEditText {

    private String parse_pattern;
    private Date parsedDate;
    private boolean isValid;

    public DateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray styled_attrs = context.obtainStyledAttributes(attrs, R.styleable.DateEditText);
        parse_pattern = styled_attrs.getString(R.styleable.DateEditText_parse_pattern);
        // A missing or blank attribute falls back to the same default pattern that the
        // one-argument constructor uses.
        if (parse_pattern == null || parse_pattern.trim().length() <= 0) {
            parse_pattern = "[0-3]\\d/[01]\\d/\\d{4}";
        }
    }

    public DateEditText(Context context) {
        super(context);
        parse_pattern = "[0-3]\\d/[01]\\d/\\d{4}";
    }

    // SimpleDateFormat is not thread-safe, so each thread gets its own strict instance
    private static final ThreadLocal<SimpleDateFormat> format = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue(){
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Common.DEFAULT_DATE_DISPLAY_FORMAT);
            // Strict mode rejects out-of-range fields, such as month 13, instead of rolling them
            // over.
            simpleDateFormat.setLenient(false);
            System.out.println("created");
            return simpleDateFormat;
        }
    };

    private void parseDate(){
        String data_string = "";
        if(getText()!=null){
            data_string = getText().toString();
        }
        // The regex only checks the shape: it accepts text like 39/19/2020, which only the strict
        // parse can then reject.
        if (data_string == null || !data_string.matches(parse_pattern)) {
            isValid = false;
            return;
        }
        try {
            parsedDate = format.get().parse(data_string);
            isValid = true;
        } catch (Exception e) {
            isValid = false;
        }
    }

    public Date getSelectedDate(){
        parseDate();
        return parsedDate;
    }

    public boolean isDateValid(){
        parseDate();
        return isValid;
    }

}
