/*
 * Robolectric tests that build input widgets and filters directly on the application context, with
 * no server involved. Each test creates its own widget, feeds it text, and checks the text that
 * results or a value derived from it.
 */
package com.altefen.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;

import com.altefen.controls.CurrencyEditText;
import com.altefen.filters.InputFilterMinMax;
import com.altefen.maskedittext.DateEditText;
import com.altefen.tools.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The input fields and filters as a user types into them, and the date helpers behind them. */
@RunWith(RobolectricTestRunner.class)
public class InputsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void amountWithCurrencyAndDelimiterReadsAsTyped() {
        CurrencyEditText amount = new CurrencyEditText(context);
        amount.setCurrency("N");
        amount.setDelimiter(true);
        amount.setText("123456");

        // The six digits "123456" read as 1,234.56, so the last two digits become the decimals.
        // The currency prefix and the thousands delimiter are added to them.
        assertEquals("N.1,234.56", amount.getText().toString());
        assertEquals(1234.56, amount.getCleanDoubleValue(), 0);
        // The int value is 1235, not 1234, so it rounds 1234.56 instead of truncating it.
        assertEquals(1235, amount.getCleanIntValue());
    }

    @Test
    public void dateFieldBuiltInCodeChecksItsDate() {
        DateEditText date = new DateEditText(context);
        date.setText("31/12/2020");

        assertTrue(date.isDateValid());
    }

    @Test
    public void rangeFilterTakesDigitsWhereverTheyGo() {
        EditText tenor = new EditText(context);
        tenor.setFilters(new InputFilter[]{new InputFilterMinMax("1", "36")});
        tenor.append("6");
        // Inserting "1" before "6" gives "16", which is within 1..36. The filter has to judge the
        // text as it will be after the insert, because appending would give "61", which is out of
        // range.
        tenor.getText().insert(0, "1");
        assertEquals("16", tenor.getText().toString());

        EditText score = new EditText(context);
        // This uses the int overload of the filter, while the tenor field uses the String one.
        score.setFilters(new InputFilter[]{new InputFilterMinMax(10, 100)});
        // "2" alone is below the minimum of 10, yet it must be accepted so that "25" can be typed.
        score.append("2");
        score.append("5");
        assertEquals("25", score.getText().toString());
    }

    @Test
    public void hoursToADateThatDoesNotParseAreNone() {
        // A zero delta is expected for this day/month/year text, which is the value for a date
        // that does not parse.
        assertEquals(0, Utils.getDeltaHour("31/12/2020"), 0);
    }
}
