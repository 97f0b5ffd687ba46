package dbfields;

/**
 * Field with no view that only holds a string value.
 */
public class StringDB implements fieldDB {
    private String m_Value;

    public StringDB(String val) {
        this.m_Value = val;
    }

    public String getValue() {
        return this.m_Value;
    }

    public void setValue(String val) {
        this.m_Value = val;
    }
}
