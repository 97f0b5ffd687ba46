/*
 * A text field for a date and time that accepts either Unix seconds or "yyyy-MM-dd HH:mm:ss" text.
 * It stores the value in the second form and shows it as "dd.MM.yyyy HH:mm". Saving the instance
 * state keeps that stored value, and restoring passes it back through setValue so the shown text
 * is rebuilt.
 */
package dbfields;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeTM extends TextInputEditText implements fieldDB {
    private String m_Value = null;

    public DateTimeTM(Context context) {
        super(context);
    }

    public DateTimeTM(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getValue() {
        return this.m_Value;
    }

    /**
     * The value is cleared first, so input that cannot be read leaves it null. Reading as seconds
     * is tried first; for example, "86400" is stored as the date one day after the epoch,
     * formatted in the default time zone. Text that is not a number is parsed as "yyyy-MM-dd
     * HH:mm:ss" and, if that succeeds, stored unchanged. The shown text drops the seconds.
     */
    public void setValue(String val) {
        Date d;
        this.m_Value = null;
        if (val == null || val.equals("")) {
            setText("");
            return;
        }
        try {
            d = new Date(1000 * Long.parseLong(val));
            this.m_Value = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
        } catch (NumberFormatException e) {
            d = null;
        }
        if (d == null) {
            try {
                d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(val);
                this.m_Value = val;
            } catch (ParseException e2) {
            }
        }
        if (d != null) {
            setText(new SimpleDateFormat("dd.MM.yyyy HH:mm").format(d));
        } else {
            setText("");
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedStateTDTM ss = new SavedStateTDTM(superState);
        ss.value = getValue();
        // Null is saved as "", which setValue turns back into a cleared field on restore.
        if (ss.value == null) {
            ss.value = "";
        }
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state == null || !(state instanceof SavedStateTDTM)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedStateTDTM ss = (SavedStateTDTM) state;
        super.onRestoreInstanceState(ss.getSuperState());
        setValue(ss.value);
    }

    /**
     * The parcel holds the superclass state and then one value string. The Parcel constructor
     * reads them in the order that writeToParcel writes them.
     */
    public static class SavedStateTDTM extends View.BaseSavedState {
        public static final Parcelable.Creator<SavedStateTDTM> CREATOR = new Parcelable.Creator<SavedStateTDTM>() {

            @Override
            public SavedStateTDTM createFromParcel(Parcel parcel) {
                return new SavedStateTDTM(parcel);
            }

            @Override
            public SavedStateTDTM[] newArray(int size) {
                return new SavedStateTDTM[size];
            }
        };
        String value = "";

        private SavedStateTDTM(Parcel in) {
            super(in);
            this.value = in.readString();
        }

        SavedStateTDTM(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            super.writeToParcel(parcel, flags);
            parcel.writeString(this.value);
        }
    }
}
