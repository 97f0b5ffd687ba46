/*
 * Streams a JDBC result set into a BelroVio table on an output stream, and reads a PostgreSQL
 * table's column types from the catalogs. The first method builds one TCField per column from the
 * result-set metadata and writes the header. It then refills those same field objects for every
 * row and writes each row, so the fields act as a reusable row buffer. The second method returns a
 * map from column name to type name.
 */
package belrovio;

import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class BelroVioTools {
    /**
     * Writes the header once, then one row per result-set row. Returns false on any exception or
     * failed write, by which point part of the output may already be on the stream.
     */
    public static boolean getBelroVioFromResultSet(String tablename, int id, ResultSet resultSet, OutputStream os) {
        BelroVio _table = new BelroVio(tablename, id);
        try {
            ResultSetMetaData resultSetMetaData = resultSet.getMetaData();

            // JDBC columns are numbered from 1, so field j lands at list index j-1, matching the
            // lookups below.
            for (int j = 1; j <= resultSetMetaData.getColumnCount(); j++) {
                _table.addField(new TCField(resultSetMetaData.getColumnName(j), resultSetMetaData.getColumnTypeName(j)));
            }

            if (!_table.getHeader(os)) return false;

            while (resultSet.next()) {
                for (int i = 1; i <= resultSetMetaData.getColumnCount(); i++) {
                    // Columns whose database type name is geometry are written as null instead of
                    // their text form.
                    if (resultSetMetaData.getColumnTypeName(i).equals("geometry")) {
                        _table.fields.get(i-1).setValue(null);
                    } else {
                        _table.fields.get(i-1).setValue(resultSet.getString(i));
                    }
                }
                // Each row overwrites the previous row's values in the shared fields before it is
                // written.
                if (!_table.getCol(os)) return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    public static Map<String, String> getTableSchema(Connection connection, String schemaName, String tableName) {
        Map<String, String> columnDataTypes = new HashMap<>();
        // Enum types are reported as the word enum rather than their own type name.
        String sql = "SELECT c.column_name,\n" +
                "       CASE\n" +
                "           WHEN t.typtype = 'e' THEN 'enum'\n" +
                "           WHEN t.typname = 'USER-DEFINED' THEN\n" +
                "               (SELECT pt.typname FROM pg_type pt WHERE pt.oid = c.udt_name::regtype::oid)\n" +
                "           ELSE t.typname\n" +
                "       END as data_type\n" +
                "FROM information_schema.columns c\n" +
                "JOIN pg_type t ON c.udt_name = t.typname\n" +
                "WHERE c.table_schema = ?\n" +
                "AND c.table_name = ?\n";

        try (
                PreparedStatement preparedStatement = connection.prepareStatement(sql)
        ) {
            preparedStatement.setString(1, schemaName);
            preparedStatement.setString(2, tableName);

            try (ResultSet resultSet = preparedStatement.executeQuery()) {
                while (resultSet.next()) {
                    String columnName = resultSet.getString("column_name");
                    String dataType = resultSet.getString("data_type");

                    // If a column name comes back more than once, the later row's type replaces
                    // the earlier one.
                    columnDataTypes.put(columnName, dataType);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // After an SQLException the map holds only the rows read so far, possibly none.
        return columnDataTypes;
    }

}
