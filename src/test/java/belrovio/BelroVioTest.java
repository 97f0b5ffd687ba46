/*
 * Writes a BelroVio table to bytes and reads it back with OpenTableH and ReadNextRecord, under
 * one-byte reads and under truncation, then checks Tools' unsigned reader and both character round
 * trips.
 */
package belrovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.util.Arrays;

import org.junit.Test;

/** The table format as the sync server writes it and the app reads it */
public class BelroVioTest {

    /**
     * One text field and one bigint field, with a single record written after the header.
     */
    static byte[] table() {
        BelroVio t = new BelroVio("borns", 7);
        t.addField(new TCField("name", "varchar"));
        t.addField(new TCField("seq", "bigint"));
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        t.getHeader(os);
        t.fields.get(0).setValue("Field A");
        t.fields.get(1).setValue("3000000000");
        t.getCol(os);
        return os.toByteArray();
    }

    @Test
    public void aTableReadOneBytePerCallKeepsItsNameTextAndBigint() throws Exception {
        // As a network stream may, each read call gives at most one byte.
        BelroVio t = new BelroVio("", 0);
        // Each read call gives at most one byte, so this passes only if the reader keeps reading
        // until every field is complete.
        assertTrue(t.OpenTableH(new ByteArrayInputStream(table()) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 1));
            }
        }));
        assertEquals("borns", t.name);
        assertTrue(t.ReadNextRecord());
        assertEquals("Field A", t.fields.get(0).getStrVal());
        // 3000000000 exceeds the int maximum of 2147483647, so the bigint must not pass through a
        // 32-bit int.
        assertEquals("3000000000", t.fields.get(1).getStrVal());
    }

    @Test
    public void aCutTableFailsInsteadOfReadingZeros() throws Exception {
        byte[] data = table();
        // Cut before the table name's length byte
        assertThrows(EOFException.class, () -> new BelroVio("", 0).OpenTableH(new ByteArrayInputStream(Arrays.copyOf(data, 9))));
        BelroVio t = new BelroVio("", 0);
        // Without its last four bytes the only record is cut: the header still opens, but the
        // record read returns false.
        assertTrue(t.OpenTableH(new ByteArrayInputStream(Arrays.copyOf(data, data.length - 4))));
        assertFalse(t.ReadNextRecord());
    }

    @Test
    public void readUIntAndTheByteTablesKeepEveryValue() throws Exception {
        // Only the last byte, 0x80, is set, and the result is 2^31: that byte is the most
        // significant, and the value is read unsigned.
        assertEquals(2147483648L, Tools.readUInt(new ByteArrayInputStream(new byte[] { 0, 0, 0, (byte) 0x80 })));
        assertEquals("\0\1a", Tools.fromDOStoASCII(Tools.fromASCIItoDOS("\0\1a")));
        assertEquals("\0\1a", Tools.fromKAZASCII(Tools.toKAZASCII("\0\1a")));
    }
}
