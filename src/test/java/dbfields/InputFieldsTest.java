/*
 * Types keys one by one into DateInput's child fields and into an EditText with InputFilterMinMax,
 * checking what each key leaves in the field.
 */
package dbfields;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * No form lays out a DateInput or a min-max field yet (DBGUITable reads a DateInput by class
 * name), so they are typed into on their own.
 */
@RunWith(RobolectricTestRunner.class)
public class InputFieldsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Each character is inserted alone at the cursor, as a keypress is, so filters judge every key
     * by itself.
     */
    private static void type(EditText field, String keys) {
        for (char c : keys.toCharArray()) {
            field.getText().insert(field.getSelectionEnd(), String.valueOf(c));
        }
    }

    @Test
    public void tenDigitsTypedIntoTheDayStopAtTwo() {
        DateInput date = new DateInput(activity, null);
        EditText day = (EditText) date.getChildAt(0);
        type(day, "9999999999");
        type((EditText) date.getChildAt(2), "03");
        type((EditText) date.getChildAt(4), "2024");
        // The day keeps only two digits, and 99 is no day, so getDate is null even though month
        // and year are set.
        assertNull(date.getDate());
        assertEquals("99", day.getText().toString());
    }

    @Test
    public void minMaxJudgesADigitTypedBeforeTheOthers() {
        EditText field = new EditText(activity);
        field.setFilters(new InputFilter[]{new InputFilterMinMax(1, 20)});
        type(field, "1");
        field.setSelection(0);
        // With the cursor at 0, a 3 would make "31", above 20, so it is refused; later a 1 typed
        // before "2" makes "12", within 1 to 20.
        type(field, "3");
        assertEquals("1", field.getText().toString());
        field.setText("2");
        field.setSelection(0);
        type(field, "1");
        assertEquals("12", field.getText().toString());
    }
}
