/*
 * A Spinner that pairs each display name with a stored value string in two index-aligned lists and
 * keeps one current value. User selection, setValue and state restore all go through setValue,
 * which stores the value, moves the selection to the first matching entry and calls every
 * registered change listener. addField and clearFields rebuild the adapter over the name list and
 * keep the item listener attached afterwards. The current value is carried across instance-state
 * saves in SavedStateSPNR.
 */
package dbfields;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class SpinnerDB extends Spinner implements selectDB {

    /**
     * Current stored value; null until a selection, setValue or restore supplies one.
     */
    private String m_Value = null;
    /**
     * Display names; entry i is shown for the value at index i of m_lVal, so both lists must
     * always grow and clear together.
     */
    private List<String> m_lName = new ArrayList<>();
    private List<String> m_lVal = new ArrayList<>();
    private Context m_context = null;
    /**
     * Change listeners, called in insertion order each time setValue accepts a value.
     */
    private List<OnClickListener> m_lChange = new ArrayList<>();

    /**
     * Translates a user pick into the stored value: position 2 of values ["a","b","c"] calls
     * setValue("c"), which in turn notifies the change listeners.
     */
    private OnItemSelectedListener listener = new OnItemSelectedListener()
    {

        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int pos, long id)
        {
            if(getSelectedItemPosition() != -1 && pos != -1)
            {
                // Возвращаем выбранное значение
                setValue(m_lVal.get(getSelectedItemPosition()));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    };

    public SpinnerDB(Context context, AttributeSet attrs){
        super(context, attrs);
        m_context = context;
        setOnItemSelectedListener(listener);
    }

    public void addOnChangeValueListener(OnClickListener onClickListener)
    {
        m_lChange.add(onClickListener);
    }

    public void remOnChangeValueListener(OnClickListener onClickListener)
    {
        m_lChange.remove(onClickListener);
    }

    @Override
    public String getValue() {
        return m_Value;
    }

    @Override
    public void setValue(String val) {
        // Passing the value already held returns here without reselecting or notifying.
        if(m_Value == val)
            return;

        m_Value = val;

        updatePosition();

        for(int i=0; i< m_lChange.size(); i++)
        {
            // Each listener receives the spinner's empty view rather than the spinner itself.
            m_lChange.get(i).onClick(this.getEmptyView());
        }
    }

    @Override
    public void addField(String name, String val) {
        m_lName.add(name);
        m_lVal.add(val);

        // The item listener is detached while the adapter is swapped and reattached afterwards;
        // the new adapter is built over m_lName.
        setOnItemSelectedListener(null);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(m_context, android.R.layout.simple_spinner_item, m_lName);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(dataAdapter);

        setOnItemSelectedListener(listener);

        // Reapplies the current value so a value set before its entry was added gets selected once
        // that entry arrives.
        updatePosition();
    }

    @Override
    public void clearFields() {
        m_lName.clear();
        m_lVal.clear();

        // Clearing leaves m_Value untouched, so a later addField with the same value selects it
        // again.
        setOnItemSelectedListener(null);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(m_context, android.R.layout.simple_spinner_item, m_lName);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(dataAdapter);

        setOnItemSelectedListener(listener);
    }


    /**
     * Linear search over the values; the first equal entry wins when values repeat. A null m_Value
     * matches nothing.
     */
    protected void updatePosition()
    {
        Boolean need = true;
        for(int i=0; i< m_lVal.size(); i++)
        {
            if(m_lVal.get(i).equals(m_Value))
            {
                setSelection(i);
                need = false;
                break;
            }
        }
        if(need)
            setSelection(-1);
    }

    @Override
    public Editable getText() {
        // Falls back to empty text when no value matches; for names ["Yes","No"], values ["1","2"]
        // and value "2" the result is "No".
        String val = "";
        for(int i=0; i< m_lVal.size(); i++)
        {
            if(m_lVal.get(i).equals(m_Value))
            {
                val = m_lName.get(i);
                break;
            }
        }
        return new SpannableStringBuilder(val);
    }

    @Override
    public void setOnChangeValueListener(OnClickListener list) {
        // Adds to the listener list; earlier listeners stay registered.
        addOnChangeValueListener(list);
    }

    @Override
    public Parcelable onSaveInstanceState()
    {
        Parcelable superState = super.onSaveInstanceState();
        SavedStateSPNR ss = new SavedStateSPNR(superState);
        ss.value = this.getValue();
        // Null is written as an empty string.
        if(ss.value == null)
            ss.value = "";
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        if(state!=null && state instanceof SavedStateSPNR)
        {
            SavedStateSPNR savedState = (SavedStateSPNR) state;
            super.onRestoreInstanceState(savedState.getSuperState());
            // Goes through setValue, so restoring reselects the matching entry and notifies
            // listeners; an empty saved value selects nothing unless some entry's value is "".
            setValue(savedState.value);
        }else
            super.onRestoreInstanceState(state);
    }
    public static class SavedStateSPNR extends BaseSavedState
    {
        String value = "";
        //Called by CREATOR
        private SavedStateSPNR(Parcel source)
        {
            super(source);
            this.value = source.readString();
        }

        SavedStateSPNR(Parcelable superState)
        {
            super(superState);
        }

        //Called by Android Framework
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            //write data to Parcelable
            super.writeToParcel(dest, flags);
            // Written after the superclass fields, matching the read order in the Parcel
            // constructor.
            dest.writeString(this.value);
        }



        //required
        public static final Creator<SavedStateSPNR> CREATOR
                = new Creator<SavedStateSPNR>() {
            //called by framework
            public SavedStateSPNR createFromParcel(Parcel source) {
                return new SavedStateSPNR(source);
            }

            public SavedStateSPNR[] newArray(int size) {
                return new SavedStateSPNR[size];
            }
        };
    }
}
