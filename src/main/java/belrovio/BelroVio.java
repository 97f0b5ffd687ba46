package belrovio;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * TCT serial table
 */
public class BelroVio {
    /**
     * Table id
     */
    public int id = 0;
    /**
     * Table name
     */
    public String name = "";
    /**
     * List of fields
     */
    public List<TCField> fields = new ArrayList<TCField>();
    private InputStream m_file;
    /**
     * Number of null-bitmap bytes, one bit per field, rounded up: 9 fields give 2.
     */
    private int nc = 0;
    private byte[] m_NULL = null;

    /**
     * Constructor.
     *
     * @param nam   , table name
     * @param tabid , table id.
     */
    public BelroVio(String nam, int tabid) {
        name = nam;
        id = tabid;
    }

    /**
     * Read the table header from a stream
     */
    public boolean OpenTableH(InputStream file) throws IOException {
        m_file = file;
        // DataInputStream adds no buffering, so later reads from m_file continue right after the
        // header.
        DataInputStream in = new DataInputStream(file);

        // 65500 is 0xFFDC, the two bytes getHeader writes as DC then FF. Any mismatch returns
        // false with the stream partly consumed.
        if (Tools.readUShort(in) != 65500) return false;
        if (Tools.readUShort(in) != 1) return false;
        id = Tools.readInt(in);
        // The table prefix byte must be 0, as getHeader writes it.
        if (in.readByte() != 0) return false;
        name = Tools.readUTF8_1(in);
        // The field count is one unsigned byte, so a header holds at most 255 fields.
        int fieldCount = in.readUnsignedByte();
        for (int i = 0; i < fieldCount; i++) {
            addField(new TCField(Tools.readUTF8_1(in), in.readUnsignedByte()));
        }

        return true;
    }

    /**
     * Read next record or row
     */
    public boolean ReadNextRecord() {
        try {
            DataInputStream in = new DataInputStream(m_file);

            // No bytes available is taken as end of data; any exception also ends with false.
            if (in.available() == 0) return false;
            if (m_NULL == null) m_NULL = new byte[nc];
            for (int i = 0; i < nc; i++) m_NULL[i] = (byte) in.readUnsignedByte();
            // Fields whose bit is clear stay null, so values from the previous row never carry
            // over.
            clearRows();
            for (int i = 0; i < fields.size(); i++) {
                // A set bit means the value is present, matching how getCol builds the bitmap.
                if (Tools.getBit(m_NULL, i)) fields.get(i).ReadValue(m_file);
            }

        } catch (Exception ex) {
            return false;
        }

        return true;
    }

    /**
     * Add new field to table fields list.
     */
    public void addField(TCField fld) {
        if (fld != null) {
            fields.add(fld);
            // The bitmap size follows the field count, so it is recomputed on every add.
            nc = (int) Math.ceil((double) fields.size() / 8);
            m_NULL = new byte[nc];
        }
    }

    /**
     * Get header as array of bytes, write output to a given stream.
     *
     * @param sout stream out
     * @return false if error
     */
    public boolean getHeader(OutputStream sout) {
        try {
            sout.write(0xDC);
            sout.write(0xFF);
            // file version
            sout.write((byte) 1);
            sout.write((byte) 0);
            // table id
            sout.write(id & 0x000000FF);
            sout.write((id & 0x0000FF00) >> 8);
            sout.write((id & 0x00FF0000) >> 16);
            // Table id, least significant byte first.
            sout.write((id & 0xFF000000) >> 24);
            // table prefix
            sout.write((byte) 0);
            // table name
            byte[] bname = name.getBytes("UTF-8");
            // Names and types go out as single bytes; write(int) keeps only the low 8 bits.
            sout.write(bname.length);
            sout.write(bname);
            // number of fields
            sout.write(fields.size());
            for (int i = 0; i < fields.size(); i++) {
                bname = fields.get(i).name.getBytes("UTF-8");
                sout.write(bname.length);
                sout.write(bname);
                sout.write(fields.get(i).type);
            }
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Get column values as array of bytes, write output to a given stream.
     *
     * @param sout stream out
     * @return false if error
     */
    public boolean getCol(OutputStream sout) {
        // Each non-null field sets its bit; bits past the last field stay clear.
        int nc = (int) Math.ceil((double) fields.size() / 8);
        byte[] nullcol = new byte[nc];
        for (int i = 0; i < nc * 8; i++) {
            if (i < fields.size()) if (fields.get(i).value != null) Tools.setBit(nullcol, i);
        }
        boolean res = true;
        try {
            //write null bits
            sout.write(nullcol);
        } catch (IOException ex) {
            res = false;
        }

        // Values are written back to back in field order. A failed write does not stop the rest,
        // but the result becomes false.
        for (int i = 0; i < fields.size(); i++) {
            try {
                if (fields.get(i).value != null)
                    //write field value (if not Null)
                    sout.write(fields.get(i).value);
            } catch (IOException ex) {
                res = false;
            }
        }
        return res;
    }

    /**
     * Clears table row (set all values to null)
     */
    void clearRows() {
        for (int i = 0; i < fields.size(); i++) {
            fields.get(i).value = null;
        }
    }

    /**
     * Returns field by name (case-insensitive).
     *
     * @param fname field name
     * @return instance of the field if found, otherwise null
     */
    public TCField getRowByName(String fname) {
        for (int i = 0; i < fields.size(); i++) {
            // Case-insensitive; the first match wins, and a null fname throws
            // NullPointerException.
            if (fields.get(i).name.toUpperCase().equals(fname.toUpperCase())) {
                return fields.get(i);
            }
        }
        return null;
    }

    /**
     * Returns field by position.
     *
     * @param fnum field position number
     * @return instance of the field at that position
     */
    TCField getRowByNum(int fnum) {
        // An index outside the list throws IndexOutOfBoundsException.
        return fields.get(fnum);
    }
}
