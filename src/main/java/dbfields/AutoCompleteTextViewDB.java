/*
 * A drop-down text field that pairs each shown name with a stored value. Two parallel lists hold
 * name i and value i, and the adapter lists the names. Picking an item finds the picked name's
 * index and passes the matching value to setValue. setValue stores the value, updatePosition shows
 * the matching name or blank text and rebuilds the adapter, and then each change listener is
 * called with this view.
 */
package dbfields;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

import kz.obrirex.locust.R;

public class AutoCompleteTextViewDB extends AutoCompleteTextView implements selectDB {

    private String m_Value = null;

    /**
     * m_lName and m_lVal are parallel lists: addField appends to both and clearFields empties
     * both, so index i in one matches index i in the other.
     */
    private List<String> m_lName = new ArrayList();
    private List<String> m_lVal = new ArrayList();
    public ArrayAdapter<String> dataAdapter = null;

    private Context m_context = null;
    private List<OnClickListener> m_lChange = new ArrayList();

    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The index comes from matching the text now shown against the names, not from the
            // clicked position. For example, with names ["A","B"] and text "B" this gives 1, and
            // m_lVal.get(1) becomes the value.
            int i = AutoCompleteTextViewDB.this.getSelectedItemPosition();
            AutoCompleteTextViewDB.this.setValue(AutoCompleteTextViewDB.this.m_lVal.get(i));
        }
    };

    /**
     * Linear search for the first name equal to the shown text. It returns -1 when nothing matches
     * or the list is empty, and with duplicate names the lowest index wins.
     */
    int getSelectedItemPosition() {
        int i = 0;
        String str = getText().toString();
        while (true) {
            if (i < this.m_lName.size()) {
                if (str.equals(this.m_lName.get(i).toString())) {
                    return i;
                }
                i++;
            } else {
                return -1;
            }
        }
    }

    public void addOnChangeValueListener(OnClickListener ocl) {
        this.m_lChange.add(ocl);
    }

    public void remOnChangeValueListener(OnClickListener ocl) {
        this.m_lChange.remove(ocl);
    }

    public String getValue() {
        return this.m_Value;
    }

    /**
     * Does nothing when val is the same object already stored. Otherwise it stores val, refreshes
     * the shown name, and then calls each listener's onClick with this view, in the order the
     * listeners were added.
     */
    public void setValue(String val) {
        if (this.m_Value != val) {
            this.m_Value = val;
            updatePosition();
            for (int i = 0; i < this.m_lChange.size(); i++) {
                this.m_lChange.get(i).onClick(this);
            }
        }
    }

    /**
     * Adds to the listener list rather than replacing it, so listeners added earlier stay
     * registered.
     */
    public void setOnChangeValueListener(OnClickListener ocl) {
        addOnChangeValueListener(ocl);
    }

    public AutoCompleteTextViewDB(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.m_context = context;
        setOnItemClickListener(this.listener);
        // TYPE_NULL stops the keyboard from typing into the field, so the text changes only
        // through a picked item or setText calls such as those in updatePosition.
        setInputType(InputType.TYPE_NULL);
    }

    public void addField(String name, String val) {
        this.m_lName.add(name);
        this.m_lVal.add(val);
        // The item listener is detached while the adapter is swapped and attached again
        // afterwards; clearFields and updateAdapter do the same.
        setOnItemClickListener(null);
        this.dataAdapter = new ArrayAdapter(this.m_context, R.layout.dropdown_item, this.m_lName);
        this.dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(this.dataAdapter);
        setOnItemClickListener(this.listener);
        // Shows the current value's name again, since the new entry may be the first one that
        // matches it.
        updatePosition();
    }

    /**
     * Only the choices are removed; m_Value and the shown text stay as they are.
     */
    public void clearFields() {
        this.m_lName.clear();
        this.m_lVal.clear();
        setOnItemClickListener(null);
        this.dataAdapter = new ArrayAdapter(this.m_context, R.layout.dropdown_item, this.m_lName);
        this.dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(this.dataAdapter);
        setOnItemClickListener(this.listener);
    }

    public void updateAdapter(Context context) {
        setOnItemClickListener(null);
        this.dataAdapter = new ArrayAdapter(context, R.layout.dropdown_item, this.m_lName);
        this.dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(this.dataAdapter);
        setOnItemClickListener(this.listener);
    }

    /**
     * Shows the name of the first entry whose value equals m_Value, or empty text when none
     * matches, including when m_Value is null. For example, with values ["1","2"], names
     * ["Yes","No"] and m_Value "2", the field shows "No".
     */
    public void updatePosition() {
        Boolean clear = true;
        for (int i = 0; i < this.m_lVal.size(); i++) {
            if (this.m_lVal.get(i).equals(this.m_Value)) {
                setText(this.m_lName.get(i));
                clear = false;
                break;
            }
        }
        if (clear) {
            setText("");
        }
        updateAdapter(this.m_context);
    }
}
