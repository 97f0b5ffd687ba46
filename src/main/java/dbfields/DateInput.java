/*
 * A compound date entry built from three numeric fields for day, month and year, with dot labels
 * between them inside a LinearLayout. setVisibleDMY detaches the day and month fields according to
 * a format string. setDate fills the fields from a Date or from Unix seconds, and getDate checks
 * the fields and parses them back to Unix seconds, using defaults for empty hidden fields. The raw
 * text of the fields is saved and restored with the instance state through SavedStateDI.
 */
package dbfields;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kz.obrirex.locust.R;

public class DateInput extends LinearLayout {
    private EditText etD = null;
    private TextView tv1 = null;
    private EditText etM = null;
    private EditText etY = null;

    public DateInput(Context context, AttributeSet attrs) {
        super(context, attrs);

        // One LayoutParams object is shared by the three fields, and its weight of 1 splits spare
        // width evenly between them. The dot labels get default params.
        LayoutParams par = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        par.weight = 1.0f;

        this.etD = new EditText(context);
        this.etD.setHint(context.getResources().getString(R.string.Day));
        this.etD.setInputType(InputType.TYPE_CLASS_NUMBER);
        // LengthFilter limits day and month to 2 characters and the year to 4. getDate checks the
        // numeric ranges.
        this.etD.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
        this.etD.setMaxEms(10);
        super.addView(this.etD, par);
        this.tv1 = new TextView(context);
        this.tv1.setText(".");
        super.addView(this.tv1);

        this.etM = new EditText(context);
        this.etM.setHint(context.getResources().getString(R.string.Month));
        this.etM.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.etM.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
        this.etM.setMaxEms(10);
        super.addView(this.etM, par);
        TextView tv2 = new TextView(context);
        tv2.setText(".");
        super.addView(tv2);

        this.etY = new EditText(context);
        this.etY.setHint(context.getResources().getString(R.string.Year));
        this.etY.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.etY.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        this.etY.setMaxEms(10);
        // setMinWidth takes pixels, so the year field is at least 80 pixels wide.
        this.etY.setMinWidth(80);
        super.addView(this.etY, par);
    }

    /**
     * Only the letters "d" and "m" matter, in either case, and the year field is always kept. For
     * example, "MM.yyyy" removes the day field and the first dot, and "yyyy" removes both fields
     * and the first dot.
     */
    public void setVisibleDMY(String format) {
        if (format.toLowerCase().indexOf("d") == -1) {
            // getDate checks this to fill in a default for an empty hidden field.
            this.etD.setVisibility(View.INVISIBLE);
            if (this.etD.getParent() != null) {
                ((ViewGroup) this.etD.getParent()).removeView(this.etD);
            }
            if (this.tv1.getParent() != null) {
                ((ViewGroup) this.tv1.getParent()).removeView(this.tv1);
            }
        } else {
            this.etD.setVisibility(View.VISIBLE);
            if (this.etD.getParent() == null) {
                // The field is appended at the end of this layout without the weighted
                // LayoutParams.
                super.addView(this.etD);
            }
            if (this.tv1.getParent() == null) {
                super.addView(this.tv1);
            }
        }
        // Removing the month also removes the first dot label, tv1. The second dot, tv2, is never
        // removed.
        if (format.toLowerCase().indexOf("m") == -1) {
            this.etM.setVisibility(View.INVISIBLE);
            if (this.etM.getParent() != null) {
                ((ViewGroup) this.etM.getParent()).removeView(this.etM);
            }
            if (this.tv1.getParent() != null) {
                ((ViewGroup) this.tv1.getParent()).removeView(this.tv1);
            }
            return;
        }
        this.etM.setVisibility(View.VISIBLE);
        if (this.etM.getParent() == null) {
            super.addView(this.etM);
        }
        // The first dot is added back only while the day field is attached.
        if (this.tv1.getParent() == null && this.etD.getParent() != null) {
            super.addView(this.tv1);
        }
    }

    /**
     * Takes seconds since the epoch and multiplies by 1000 for Date's milliseconds; for example,
     * 86400 becomes one day after the epoch. A null argument clears all three fields.
     */
    public void setDate(Long unixtime) {
        if (unixtime == null) {
            setDate((Date) null);
        } else {
            setDate(new Date(1000 * unixtime));
        }
    }

    /**
     * Uses the default time zone, and pads day and month to two digits; for example, 5 March 2021
     * shows as "05", "03", "2021".
     */
    public void setDate(Date d) {
        if (d == null) {
            this.etD.setText("");
            this.etM.setText("");
            this.etY.setText("");
        } else {
            this.etD.setText(new SimpleDateFormat("dd").format(d));
            this.etM.setText(new SimpleDateFormat("MM").format(d));
            this.etY.setText(new SimpleDateFormat("yyyy").format(d));
        }
    }

    /**
     * Returns Unix seconds or null. An empty INVISIBLE field takes a default of "01", "01" or
     * "1970". A filled field outside day 1–31, month 1–12 or year 1970–2999 returns null. For
     * example, "05", "03", "2021" becomes "05/03/2021", which is midnight in the default time
     * zone.
     */
    public Long getDate() {
        Long time;
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        try {
            String sD = this.etD.getText().toString();
            if (sD.equals("") && this.etD.getVisibility() == View.INVISIBLE) {
                sD = "01";
            }
            if (!sD.equals("") && (Integer.valueOf(sD) < 1 || Integer.valueOf(sD) > 31)) {
                return null;
            }
            String sM = this.etM.getText().toString();
            if (sM.equals("") && this.etM.getVisibility() == View.INVISIBLE) {
                sM = "01";
            }
            if (!sM.equals("") && (Integer.valueOf(sM) < 1 || Integer.valueOf(sM) > 12)) {
                return null;
            }
            String sY = this.etY.getText().toString();
            if (sY.equals("") && this.etY.getVisibility() == View.INVISIBLE) {
                sY = "1970";
            }
            if (!sY.equals("") && (Integer.valueOf(sY) < 1970 || Integer.valueOf(sY) > 2999)) {
                return null;
            }
            // SimpleDateFormat is lenient by default, so an overflowing day rolls forward. For
            // example, "31/02/2021" parses as 3 Mar 2021.
            time = formatter.parse(sD + "/" + sM + "/" + sY).getTime() / 1000;
        } catch (ParseException e) {
            // Reached when the text cannot be parsed, for example when a visible field was left
            // empty.
            time = null;
        }
        return time;
    }

    @Override
    public boolean isSaveEnabled() {
        return true;
    }

    /**
     * Gives the decimal text of the seconds, or "null" when getDate returns null.
     */
    @Override
    public String toString() {
        return String.valueOf(getDate());
    }

    /**
     * Saves the raw field text rather than the parsed date, so partial or out-of-range input comes
     * back as it was typed.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedStateDI ss = new SavedStateDI(superState);
        ss.day = this.etD.getText().toString();
        ss.month = this.etM.getText().toString();
        ss.year = this.etY.getText().toString();
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A state this class did not create goes to the superclass unchanged.
        if (state == null || !(state instanceof SavedStateDI)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedStateDI ss = (SavedStateDI) state;
        super.onRestoreInstanceState(ss.getSuperState());
        this.etD.setText(ss.day);
        this.etM.setText(ss.month);
        this.etY.setText(ss.year);
    }

    /**
     * The parcel holds the superclass state and then day, month and year. The Parcel constructor
     * must read them in the same order that writeToParcel writes them.
     */
    public static class SavedStateDI extends View.BaseSavedState {
        public static final Parcelable.Creator<SavedStateDI> CREATOR = new Parcelable.Creator<SavedStateDI>() {

            @Override
            public SavedStateDI createFromParcel(Parcel parcel) {
                return new SavedStateDI(parcel);
            }

            @Override
            public SavedStateDI[] newArray(int size) {
                return new SavedStateDI[size];
            }
        };
        String day = "";
        String month = "";
        String year = "";

        private SavedStateDI(Parcel in) {
            super(in);
            this.day = in.readString();
            this.month = in.readString();
            this.year = in.readString();
        }

        SavedStateDI(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            super.writeToParcel(parcel, flags);
            parcel.writeString(this.day);
            parcel.writeString(this.month);
            parcel.writeString(this.year);
        }
    }
}
