/*
 * Drives OnClickListenerDateTime on a DateTimeText in a bare activity. A click opens a date
 * dialog, and confirming it leads to a time dialog. Confirming that writes the combined value,
 * which pick returns. The test checks that an empty field ends up holding the picked date and
 * time.
 */
package tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;

import dbfields.DateTimeText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowTimePickerDialog;

@RunWith(RobolectricTestRunner.class)
public class OnClickListenerDateTimeTest {

    private String pick(String value, int year, int month, int day, int hour, int min) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DateTimeText field = new DateTimeText(activity);
        field.setValue(value);
        new OnClickListenerDateTime(field, activity).onClick(field);

        DatePickerDialog date = (DatePickerDialog) ShadowDatePickerDialog.getLatestDialog();
        // DatePicker months count from 0, so month 2 becomes 03 in the value.
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the date dialog's confirm handler run and open the time dialog before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();

        TimePickerDialog time = (TimePickerDialog) ShadowTimePickerDialog.getLatestDialog();
        time.updateTime(hour, min);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return field.getValue();
    }

    @Test
    public void datePickerFillsAnEmptyField() {
        // An empty field has no date to start from: the picked day and time make the whole value.
        // (A stored date replaced through the survey form's date button: LocustActivityTest.)
        assertEquals("2024-03-05 14:30:00", pick("", 2024, 2, 5, 14, 30));
    }
}
