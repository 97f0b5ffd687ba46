/*
 * Streams an Android Cursor into a BelroVio table on an output stream, mapping cursor column types
 * to TCField type codes with convertType.
 */
package tools;

import android.database.Cursor;

import java.io.OutputStream;

import belrovio.TCField;
import belrovio.BelroVio;

public class BelroVioTools2 {
    public static boolean getBelroVioFromCursor(String tablename, int id, Cursor cursor, OutputStream os) {
        BelroVio _table = new BelroVio(tablename, id);
        boolean is_first_col = true;
        String[] cn = cursor.getColumnNames();
        while (cursor.moveToNext())
        {
            // The header is built and written only when the first row is reached, so an empty
            // cursor writes nothing at all. Column types come from that first row's values: a
            // column whose first value is null gets BD_NULL.
            if (is_first_col)
            {
                for (int j = 0; j < cn.length; j++)
                {
                    _table.addField(new TCField(cn[j], convertType(cursor.getType(j))));
                }
                _table.getHeader(os);
                is_first_col = false;
            }
            for (int i = 0; i < cn.length; i++)
            {
                // Cursor columns are zero-based, matching the field list directly.
                _table.fields.get(i).setValue(cursor.getString(i));
            }
            _table.getCol(os);
        }
        return true;
    }


    // Maps a Cursor field type to the table's numeric type code
    public static int convertType(int typeCursor)
    {
        // Any type not listed here, including string, maps to BD_UTF8_4.
        if (typeCursor == Cursor.FIELD_TYPE_NULL) return TCField.BD_NULL;
        else if (typeCursor == Cursor.FIELD_TYPE_BLOB) return TCField.BD_BLOB_4;
        else if (typeCursor == Cursor.FIELD_TYPE_FLOAT) return TCField.BD_SFLOAT8;
        else if (typeCursor == Cursor.FIELD_TYPE_INTEGER) return TCField.BD_SINT8;
        else return TCField.BD_UTF8_4;
    }
}
