/*
 * A horizontal input of an hours field, a colon label and a minutes field that converts between
 * those two fields and a count of seconds. setTime fills both fields from seconds or a Date,
 * formatted in the default time zone; getTime reads them back as seconds on the epoch day.
 * setVisibleHMS removes or re-adds the fields according to the letters in a mode string.
 */
package dbfields;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import kz.obrirex.locust.R;

public class TimeInput extends LinearLayout
{
    private EditText etH = null;
    private TextView tv1 = null;
    private EditText etM = null;

    public TimeInput(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(10);

        LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Weight 1 is applied only to the hours field; the colon and minutes field use default
        // parameters.
        layoutParams.weight = 1;

        etH = new EditText(context);
        etH.setHint(context.getResources().getString(R.string.Hours));
        etH.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        etH.setFilters(new InputFilter[]
                {new InputFilter.LengthFilter(4)});
        etH.setMaxEms(10);
        etH.setFilters(FilterArray);
        addView(etH, layoutParams);

        tv1 = new TextView(context);
        tv1.setText(":");
        addView(tv1);

        etM = new EditText(context);
        etM.setHint(context.getResources().getString(R.string.Minutes));
        etM.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        etM.setFilters(new InputFilter[]
                {new InputFilter.LengthFilter(4)});
        etM.setMaxEms(10);
        etM.setFilters(FilterArray);
        addView(etM);
    }

    public void setVisibleHMS(String iMode)
    {
        // The mode is matched case-insensitively: "H" or "hm" keeps hours, and a mode without "h"
        // drops hours together with the colon.
        if (iMode.toLowerCase().indexOf("h") == -1)
        {
            if (etH.getParent() != null)
                ((ViewGroup) etH.getParent()).removeView(etH);
            if (tv1.getParent() != null)
                ((ViewGroup) tv1.getParent()).removeView(tv1);
        }
        else
        {
            if (etH.getParent() == null)
                addView(etH);
            if (tv1.getParent() == null)
                addView(tv1);
        }

        // Without "m" the colon is removed even when hours stay, so mode "h" shows the hours field
        // alone.
        if (iMode.toLowerCase().indexOf("m") == -1)
        {
            if (etM.getParent() != null)
                ((ViewGroup) etM.getParent()).removeView(etM);
            if (tv1.getParent() != null)
                ((ViewGroup) tv1.getParent()).removeView(tv1);
            return;
        }
        else
        {
            if (etM.getParent() == null)
                addView(etM);
            // The colon is re-added only while the hours field is present.
            if (tv1.getParent() == null && etH.getParent() != null)
                addView(tv1);
        }
    }

    public void setTime(Long iTm)
    {
        if (iTm == null)
            this.setTime((Date) null);
        else
            this.setTime(new Date(iTm * 1000));
    }

    public void setTime(Date iTm)
    {
        if (iTm == null)
        {
            etH.setText("");
            etM.setText("");
        }
        else
        {
            // Only the hour (00–23) and minute are shown; the date part and seconds of the input
            // are dropped.
            DateFormat fH = new SimpleDateFormat("HH");
            DateFormat fM = new SimpleDateFormat("mm");
            etH.setText(fH.format(iTm));
            etM.setText(fM.format(iTm));
        }
    }

    public Long getTime()
    {
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        df.setTimeZone(TimeZone.getDefault());
        Date dt;
        try
        {
            String iH = etH.getText().toString();
            // Empty fields count as zero, so two empty fields yield midnight rather than null.
            if (iH.equals(""))
                iH = "00";

            String iM = etM.getText().toString();
            if (iM.equals(""))
                iM = "00";

            String str = iH + ":" + iM + ":00";
            // Parsing in the default zone gives a time on 1 January 1970 local time; with zone
            // UTC, "07" and "30" give 27000 seconds. Text the parser rejects returns null.
            dt = df.parse(str);
        }
        catch (ParseException e)
        {
            return null;
        }
        // Milliseconds are truncated to whole seconds, the same unit setTime(Long) accepts.
        return dt.getTime() / 1000L;
    }
}
