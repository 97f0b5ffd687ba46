/*
 * Lets the user edit a date-time field in two steps. A click opens a date picker seeded from the
 * field's current value, or from now if it cannot be parsed. Choosing a date stores it and opens a
 * time picker, whose choice then sets the hour and minute. The field's text is the only shared
 * state; each step parses it afresh and writes back a new string, so the time step sees the date
 * just chosen.
 */
package tools;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import dbfields.fieldDB;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import kz.obrirex.locust.R;
import kz.obrirex.locust.Tools;

public class OnClickListenerDateTime implements View.OnClickListener
{
    private fieldDB edtDate;
    private Context context;

    public OnClickListenerDateTime(fieldDB edtDate, Context context)
    {
        this.edtDate = edtDate;
        this.context = context;
    }


    @Override
    public void onClick(View v)
    {
        DatePickerDialog.OnDateSetListener odsl = new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker datePicker, final int selectedYear, final int selectedMonth, final int selectedDay)
        {
            TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener()
            {
                @Override
                public void onTimeSet(TimePicker view, int hour, int min)
                {
                    Date date;
                    // Seconds are reset to zero; if the field no longer parses, the chosen time is
                    // dropped.
                    date = Tools.getDateFromStr(edtDate.getValue());
                    if (date != null) {
                        date = Tools.setHMS(date, hour, min, 0);
                        edtDate.setValue(Tools.dateToStr(date));
                    }
                }
            };
            Date date;
            date = Tools.getDateFromStr(edtDate.getValue());

            // The time picker opens at the field's current hour and minute, or at the present time
            // when the field is empty or unparseable, and uses the 24-hour format.
            if (date != null){
                Calendar calendar = new GregorianCalendar();
                calendar.setTime(date);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minutes = calendar.get(Calendar.MINUTE);
                new TimePickerDialog(OnClickListenerDateTime.this.context, R.style.AlertDialogTheme,  onTimeSetListener,  hour,  minutes, true).show();
            }
            else
            {
                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minutes = calendar.get(Calendar.MINUTE);
                new TimePickerDialog(OnClickListenerDateTime.this.context, R.style.AlertDialogTheme,  onTimeSetListener,  hour,  minutes, true).show();
            }
            // This runs as soon as the time picker is shown, before any time is picked. The
            // picker's month is zero-based, so March arrives as 2 and is passed on as 3.
            date = Tools.setYMD(date, selectedYear, selectedMonth + 1, selectedDay);
            edtDate.setValue(Tools.dateToStr(date));
        }
    };
            Date date;
            date = Tools.getDateFromStr(edtDate.getValue());
        // The month read from Calendar is also zero-based, which is what DatePickerDialog expects.
        if (date != null){
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);
            new DatePickerDialog(OnClickListenerDateTime.this.context, R.style.AlertDialogTheme,  odsl,  year, month, day).show();
        }
        else
        {
            Calendar calendar = Calendar.getInstance();
            int year, month, day;
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
            new DatePickerDialog(OnClickListenerDateTime.this.context, R.style.AlertDialogTheme,  odsl,  year, month, day).show();
        }
    }
}
