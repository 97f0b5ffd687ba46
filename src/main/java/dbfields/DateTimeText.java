/*
 * A plain EditText that edits a date and time. It accepts Unix seconds or "yyyy-MM-dd HH:mm:ss"
 * text, stores the value in that text form, and shows it as "dd.MM.yyyy HH:mm". The stored value
 * goes through the saved instance state and is passed back to setValue when restored.
 */
package dbfields;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeText extends EditText implements fieldDB {
    private String m_Value = null;

    public DateTimeText(Context context) {
        super(context);
    }

    public DateTimeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getValue() {
        return this.m_Value;
    }

    /**
     * Starts by clearing the stored value, so input that fits neither form leaves it null and the
     * text empty. Digits are read as seconds since the epoch; for example, "0" is stored as the
     * epoch formatted in the default time zone. Other text is kept as given if it parses as
     * "yyyy-MM-dd HH:mm:ss". Seconds do not appear in the shown text.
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
        SavedStateDTT ss = new SavedStateDTT(superState);
        ss.value = getValue();
        // "" stands for no value, and setValue clears the field when it is restored.
        if (ss.value == null) {
            ss.value = "";
        }
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state == null || !(state instanceof SavedStateDTT)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedStateDTT ss = (SavedStateDTT) state;
        super.onRestoreInstanceState(ss.getSuperState());
        setValue(ss.value);
    }

    /**
     * The parcel holds the superclass state followed by the value string. The Parcel constructor
     * reads them back in that same order.
     */
    public static class SavedStateDTT extends View.BaseSavedState {
        public static final Parcelable.Creator<SavedStateDTT> CREATOR = new Parcelable.Creator<SavedStateDTT>() {

            @Override
            public SavedStateDTT createFromParcel(Parcel parcel) {
                return new SavedStateDTT(parcel);
            }

            @Override
            public SavedStateDTT[] newArray(int size) {
                return new SavedStateDTT[size];
            }
        };
        String value = "";

        private SavedStateDTT(Parcel in) {
            super(in);
            this.value = in.readString();
        }

        SavedStateDTT(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            super.writeToParcel(parcel, flags);
            parcel.writeString(this.value);
        }
    }
}
