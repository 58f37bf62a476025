/*
 * Keeps the field's text formatted as a money amount while the user types: every edit is stripped
 * down to its digits and rewritten with the configured currency prefix. With decimals on, the
 * digits are read as cents, so typing 1, 2, 3, 4 shows 0.01, 0.12, 1.23, 12.34. The text watcher
 * and setValue both feed _setText, and each detaches the watcher first so its own setText does not
 * re-enter. The getClean methods parse the displayed text back into a number. The setters change
 * settings only for the next formatting pass.
 */
package com.altefen.controls;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.altefen.tools.Utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class CurrencyEditText extends AppCompatEditText {


    private TextWatcher textWatcher;


    /**
     * Last text written by _setText; the watcher skips reformatting when the new text equals it,
     * which stops the loop started by setText.
     */
    private String current = "";
    /**
     * Alias for this, so the anonymous watcher can reach the view.
     */
    private CurrencyEditText editText = this;
    private String Currency = "";
    /**
     * Applied to the displayed text only when Decimals is false.
     */
    private String Separator = ",";
    private Boolean Spacing = false;
    private Boolean Delimiter = false;
    private Boolean Decimals = true;

    public CurrencyEditText(Context context) {
        super(context);
        init();
    }

    public CurrencyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CurrencyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {

        this.textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Removing the listener around _setText matters because setText fires
                // onTextChanged again on this same watcher.
                if (!s.toString().equals(current)) {
                    editText.removeTextChangedListener(this);

                    _setText(s.toString());

                    editText.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        this.addTextChangedListener(this.textWatcher);
    }

    private void _setText(String text) {
        // Currency is passed to replaceAll, so it is read as a regular expression.
        String cleanString = text.replaceAll("[$,.]", "");
        cleanString = cleanString.replaceAll(this.Currency, "");
        cleanString = cleanString.replaceAll("\\s+", "");

        // When no digits remain, the edited text stays as typed and current is not updated.
        if (cleanString.length() == 0) {
            return;
        }

        try {
            // Prefix shapes: Currency followed by ". " (Spacing and Delimiter), " " (Spacing
            // only), "." (Delimiter only), or nothing.
            String delimiter = this.Currency;
            if (this.Spacing) {
                if (this.Delimiter) {
                    delimiter += ". ";
                } else {
                    delimiter += " ";
                }
            } else if (this.Delimiter) {
                delimiter += ".";
            }


            String formatted = "";
            if (this.Decimals) {
                double parsed = Double.parseDouble(cleanString);
                // For digits "1234" in a US default locale this gives "$12.34", and the replace
                // below turns "$" into the prefix, e.g. "Q 12.34".
                String defaultFormated = NumberFormat.getCurrencyInstance().format((parsed / 100));

                // para que deje el formato pero con la moneda configurada
                formatted = defaultFormated.replace(NumberFormat.getCurrencyInstance().getCurrency().getSymbol(), delimiter);
            } else {
                // Integer.parseInt throws for more than ten digits; the catch below then leaves
                // the typed text unformatted.
                int parsed = Integer.parseInt(cleanString);
                String defaultFormated = NumberFormat.getNumberInstance(Locale.US).format(parsed);
                formatted = delimiter + defaultFormated;
            }

            current = formatted;

            if (!this.Separator.equals(",") && !this.Decimals) {
                editText.setText(formatted.replaceAll(",", this.Separator));
            } else {
                editText.setText(formatted);
            }

            // Puts the cursor at the end, since typed digits always shift in from the right.
            editText.setSelection(formatted.length());
        } catch (NumberFormatException e) {

        }
    }

    private String _getText() {
        String value = editText.getText().toString();
        // An empty field reads as "0.0", so both parsers return zero for it.
        if (Utils.isNullOrEmpty(value))
            value = "0.0";

        return value;
    }

    public double getCleanDoubleValue() {
        double value = 0;
        if (this.Decimals) {
            String cleanString = this._getText();
            // The "." is kept here because it is the decimal point; spaces left by Spacing are
            // trimmed by Double.parseDouble. A NumberFormatException in this branch is not caught
            // and reaches the caller.
            cleanString = cleanString.replaceAll("[$,]", "");
            cleanString = cleanString.replaceAll(this.Currency, "");
            // With Delimiter the prefix's "." comes before the amount's decimal point.
            if (this.Delimiter)
                cleanString = cleanString.replaceFirst("\\.", "");

            value = Double.parseDouble(cleanString);
        } else {
            String cleanString = this._getText();
            cleanString = cleanString.replaceAll("[$,.]", "");
            cleanString = cleanString.replaceAll(this.Currency, "");
            cleanString = cleanString.replaceAll("\\s+", "");
            try {
                value = Double.parseDouble(cleanString);
            } catch (NumberFormatException e) {

            }
        }
        return value;
    }


    public void setValue(double value) {
        // For 12.5 the string is "12.50"; _setText strips the point and divides by 100, giving
        // 12.50 again in Decimals mode.
        this.setValue((new DecimalFormat("#####0.00")).format(value));
    }

    public void setValue(String value) {
        this.editText.removeTextChangedListener(this.textWatcher);

        this._setText(value);

        this.addTextChangedListener(this.textWatcher);
    }

    public int getCleanIntValue() {
        int value = 0;
        if (this.Decimals) {
            String cleanString = this._getText();
            cleanString = cleanString.replaceAll("[$,]", "");
            cleanString = cleanString.replaceAll(this.Currency, "");
            // With Delimiter the prefix's "." comes before the amount's decimal point.
            if (this.Delimiter)
                cleanString = cleanString.replaceFirst("\\.", "");

            // Rounds half up, so 12.50 gives 13.
            value = (int) Math.round(Double.parseDouble(cleanString));
        } else {
            String cleanString = this._getText();
            cleanString = cleanString.replaceAll("[$,.]", "");
            cleanString = cleanString.replaceAll(this.Currency, "");
            cleanString = cleanString.replaceAll("\\s+", "");
            try {
                value = Integer.parseInt(cleanString);
            } catch (NumberFormatException e) {

            }
        }
        return value;
    }

    /**
     * Like the other setters, this leaves the text already shown unchanged until the next edit or
     * setValue.
     */
    public void setDecimals(boolean value) {
        this.Decimals = value;
    }

    public void setCurrency(String currency) {
        this.Currency = currency;
    }

    public void setSpacing(boolean value) {
        this.Spacing = value;
    }

    public void setDelimiter(boolean value) {
        this.Delimiter = value;
    }

    public void setSeparator(String value) {
        this.Separator = value;
    }

}
