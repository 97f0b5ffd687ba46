/*
 * Holds one typed column of a table row as raw bytes in value, with type choosing how those bytes
 * are read, decoded and encoded. ReadValue pulls a value from a stream by type: fixed widths are
 * read exactly, while string and blob codes read a length prefix and then that many bytes, storing
 * only the payload. The typed getters decode little-endian bytes when the type matches and
 * otherwise parse the text from getStrVal, falling back to zero. setValue goes the other way,
 * parsing a string into bytes; for string codes it stores the length prefix inside value.
 */
package belrovio;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;

public class TCField {

    //Data Types
    public static final int BD_UINT1 = 0;
    /**
     * Type codes are not contiguous, so each branch compares against these constants, and an
     * unlisted code reaches no branch in ReadValue, getStrVal or setValue.
     */
    public static final int BD_UINT2 = 1;
    public static final int BD_UINT4 = 3;
    public static final int BD_UINT8 = 23;
    public static final int BD_INT1 = 10;
    public static final int BD_INT2 = 11;
    public static final int BD_INT4 = 13;
    public static final int BD_INT8 = 17;
    public static final int BD_FLOAT4 = 20;
    public static final int BD_FLOAT8 = 22;
    /**
     * For the three UTF8 codes the suffix matches the width of the length prefix: ReadValue reads
     * one byte, Tools.readUShort or Tools.readUInt, and setValue writes 1, 2 or 4 prefix bytes.
     */
    public static final int BD_UTF8_1 = 100;
    public static final int BD_UTF8_2 = 101;
    public static final int BD_UTF8_4 = 102;
    public static final int BD_BLOB_2 = 141;
    /**
     * BD_BLOB_4 is read with a big-endian four-byte length through byteArrayToInt, while setValue
     * has no branch for it and leaves value untouched.
     */
    public static final int BD_BLOB_4 = 143;
    /**
     * The three S-prefixed codes are handled like BD_UTF8_1 everywhere in this class: a one-byte
     * length on read, text in getStrVal, and a one-byte prefix in setValue.
     */
    public static final int BD_SUINT8 = 24;
    public static final int BD_SINT8 = 25;
    public static final int BD_SFLOAT8 = 26;
    /**
     * Assigned only by the SQL-name constructor for "null"; no method here reads or writes bytes
     * for it.
     */
    public static final int BD_NULL = 1000;

    //Field data type
    public int type;
    //Field name
    public String name;
    //Value
    public byte[] value = null;

    /**
     * Constructor
     *
     * @param fName field name
     * @param ftype field data type
     */
    public TCField(String fName, int ftype) {
        name = fName;
        type = ftype;
    }

    /**
     * Compute int from byte array, most significant byte first
     */
    private int byteArrayToInt(byte[] value, int startPoint, int length) {
        // The seed is all ones but the sign bit when the first byte's top bit is set, but every
        // pass shifts left eight bits, so with length 4 the seed is pushed out entirely and the
        // result is the plain big-endian int: 00 00 01 02 gives 258, and 80 00 00 00 gives
        // Integer.MIN_VALUE.
        int retVal = (value[startPoint] & 0x80) == 0 ? 0 : Integer.MAX_VALUE;
        for (int i = 0; i < length; i++) {
            retVal <<= 8;
            // Masking with 0xff stops a negative byte from sign-extending into the bits already
            // accumulated.
            retVal += value[startPoint] & 0xff;
            startPoint++;
        }
        return retVal;
    }

    /**
     * Read up to len bytes from stream, growing the buffer as data arrives
     */
    private static byte[] readBytes(InputStream in, long len) throws IOException {
        // Bounds the declared length so it can be cast to int; a negative length, as
        // byteArrayToInt yields for a first byte of 0x80 or more, ends in this IOException.
        if (len < 0 || len > Integer.MAX_VALUE) throw new IOException("Invalid field length: " + len);
        // Initial capacity is capped at 8192, so a large declared length does not allocate its
        // full size before any bytes arrive; the buffer grows as chunks are written.
        ByteArrayOutputStream buf = new ByteArrayOutputStream((int) Math.min(len, 8192));
        byte[] chunk = new byte[8192];
        long remaining = len;
        while (remaining > 0) {
            // Each read asks for at most one chunk or what is left: a length of 20000 is read as
            // 8192, 8192 and 3616 bytes when the stream fills each request.
            int n = in.read(chunk, 0, (int) Math.min(chunk.length, remaining));
            // At end of stream the loop stops early, so the returned array can be shorter than len
            // instead of throwing as readFully does.
            if (n < 0) break;
            buf.write(chunk, 0, n);
            remaining -= n;
        }
        return buf.toByteArray();
    }

    /**
     * Constructor mapping a SQL type name to a field data type
     *
     * @param fName field name
     * @param ttype SQL type name
     */
    public TCField(String fName, String ttype) {
        // Matching is exact and case-sensitive, so "NUMBER" maps to BD_FLOAT8 but "number" falls
        // to the final default of BD_UTF8_2; ttype must not be null, since equals is called on it.
        name = fName;
        if (ttype.equals("null")) {
            type = BD_NULL;
        } else if (ttype.equals("bool") || ttype.equals("tinyint")) {
            type = BD_UINT1;
        } else if (ttype.equals("int4") || ttype.equals("int") || ttype.equals("serial")) {
            type = BD_INT4;
        } else if (ttype.equals("int8") || ttype.equals("bigint")) {
            type = BD_INT8;
        } else if (ttype.equals("float4") || ttype.equals("float")) {
            type = BD_FLOAT4;
        } else if (ttype.equals("float8") || ttype.equals("NUMBER")) {
            type = BD_FLOAT8;
        } else if (ttype.equals("varchar") || ttype.equals("VARCHAR2")) {
            type = BD_UTF8_2;
        } else if (ttype.equals("text")) {
            type = BD_UTF8_4;
        } else if (ttype.equals("bytea") || ttype.equals("longblob")) {
            type = BD_BLOB_4;
        } else if (ttype.equals("timestamptz")) {
            type = BD_UTF8_1;
        } else if (ttype.equals("timestamp")) {
            type = BD_UTF8_1;
        } else if (ttype.equals("date")) {
            type = BD_UTF8_1;
        } else type = BD_UTF8_2;
    }

    /**
     * Gets value of field from stream
     */
    public void ReadValue(InputStream in) throws IOException {
        // Fixed-width types read exactly their width; value holds the raw bytes with no prefix.
        // readFully waits for every byte and throws EOFException if the stream ends first.
        DataInputStream din = new DataInputStream(in);
        // Codes with no branch below, such as BD_BLOB_2 and BD_NULL, read nothing from the stream
        // and leave value as it was.
        if (type == TCField.BD_UINT1) {
            value = new byte[1];
            din.readFully(value);
        } else if (type == TCField.BD_UINT2) {
            value = new byte[2];
            din.readFully(value);
        } else if (type == TCField.BD_UINT4) {
            value = new byte[4];
            din.readFully(value);
        } else if (type == TCField.BD_UINT8) {
            value = new byte[8];
            din.readFully(value);
        } else if (type == TCField.BD_INT1) {
            value = new byte[1];
            din.readFully(value);
        } else if (type == TCField.BD_INT2) {
            value = new byte[2];
            din.readFully(value);
        } else if (type == TCField.BD_INT4) {
            value = new byte[4];
            din.readFully(value);
        } else if (type == TCField.BD_INT8) {
            value = new byte[8];
            din.readFully(value);
        } else if (type == TCField.BD_FLOAT4) {
            value = new byte[4];
            din.readFully(value);
        } else if (type == TCField.BD_FLOAT8) {
            value = new byte[8];
            din.readFully(value);
        } else if (type == TCField.BD_UTF8_1) {
            // A length byte of zero stores null, so an empty string and a missing value read back
            // the same; the 0xFF mask turns a length byte such as 0xC8 into 200 rather than -56.
            byte[] ch = new byte[1];
            din.readFully(ch);
            if (ch[0] == 0) value = null;
            else {
                value = new byte[ch[0] & 0xFF];
                din.readFully(value);
            }
        } else if (type == TCField.BD_UTF8_2) {
            int len = 0;
            // The prefix is read from the raw stream while the payload goes through din; the
            // position stays consistent because DataInputStream adds no buffering of its own.
            len = Tools.readUShort(in);
            if (len == 0) value = null;
            else {
                value = new byte[len];
                din.readFully(value);
            }
        } else if (type == TCField.BD_UTF8_4) {
            // The four-byte length goes to readBytes, which rejects lengths above
            // Integer.MAX_VALUE and tolerates a stream that ends early.
            long len = Tools.readUInt(in);
            if (len == 0) value = null;
            else {
                value = readBytes(in, len);
            }
        } else if (type == TCField.BD_BLOB_4) {
            byte[] ch = new byte[4];
            din.readFully(ch);
            // This length is decoded most significant byte first by byteArrayToInt: 00 00 01 00
            // gives 256, and a first byte of 0x80 or more gives a negative length that readBytes
            // refuses.
            int ln = byteArrayToInt(ch, 0, 4);
            if (ln == 0) value = null;
            else {
                value = readBytes(in, ln);
            }
        } else if (type == TCField.BD_SUINT8) {
            // Read exactly like BD_UTF8_1: one length byte, with zero meaning null, then that many
            // raw bytes.
            byte[] ch = new byte[1];
            din.readFully(ch);
            if (ch[0] == 0) value = null;
            else {
                value = new byte[ch[0] & 0xFF];
                din.readFully(value);
            }
        } else if (type == TCField.BD_SINT8) {
            byte[] ch = new byte[1];
            din.readFully(ch);
            if (ch[0] == 0) value = null;
            else {
                value = new byte[ch[0] & 0xFF];
                din.readFully(value);
            }
        } else if (type == TCField.BD_SFLOAT8) {
            byte[] ch = new byte[1];
            din.readFully(ch);
            if (ch[0] == 0) value = null;
            else {
                value = new byte[ch[0] & 0xFF];
                din.readFully(value);
            }
        }
        //Skip unknown type

    }

    /**
     * Get as string.
     *
     * @return either value string
     */
    public String getStrVal() {
        // strVal starts as null and is set to "" only for a null value, so types with no branch
        // below, such as BD_UINT2 or BD_BLOB_4, return null when value is set.
        String strVal = null;
        // With a null value the called getter or the String constructor throws, the catch swallows
        // it, and the "" from the first test is returned.
        try {
            if (value == null) strVal = "";
            // Each branch calls the getter whose own type test matches, so that getter decodes
            // bytes directly and never calls back into getStrVal.
            if (type == TCField.BD_UINT1) {
                strVal = String.valueOf(getUByteVal());
            }
            if (type == TCField.BD_UINT4) {
                strVal = String.valueOf(getUIntVal());
            }
            if (type == TCField.BD_UINT8) {
                strVal = String.valueOf(getULongVal());
            }
            if (type == TCField.BD_INT4) {
                strVal = String.valueOf(getIntVal());
            }
            if (type == TCField.BD_INT8) {
                strVal = String.valueOf(getLongVal());
            }
            if (type == TCField.BD_FLOAT4) {
                strVal = String.valueOf(getFloatVal());
            }
            if (type == TCField.BD_FLOAT8) {
                strVal = String.valueOf(getDoubleVal());
            }
            if (type == TCField.BD_UTF8_1 || type == TCField.BD_UTF8_2 || type == TCField.BD_UTF8_4 || type == TCField.BD_SUINT8 || type == TCField.BD_SINT8 || type == TCField.BD_SFLOAT8) {
                // The whole array is decoded; after ReadValue it holds only the payload, while
                // after setValue it starts with the length prefix.
                strVal = new String(value, "UTF8");
            }
        } catch (Exception ex) {
        }
        return strVal;
    }

    /**
     * Get as true or false.
     *
     * @return true for "1", "true" or "t"
     */
    public boolean getBoolVal() {
        // Works from the text form, so a BD_UINT1 value of 1 gives "1" and true, and "T" or "True"
        // match after lowercasing; anything else, including "yes" or "2", is false.
        String s = getStrVal();
        if (s == null) return false;
        s = s.toLowerCase();
        if (s.equals("1") || s.equals("true") || s.equals("t")) return true;
        return false;
    }

    /**
     * Get as int.
     *
     * @return as int
     */
    public int getIntVal() {
        int val = 0;
        // The INT4 path needs a non-null value of at least four bytes and reads it little-endian:
        // 02 01 00 00 gives 258, and because the top byte lands in the sign bit, FF FF FF FF gives
        // -1.
        if (type == TCField.BD_INT4) {
            int ch1 = value[0] & 0xFF;
            int ch2 = value[1] & 0xFF;
            int ch3 = value[2] & 0xFF;
            int ch4 = value[3] & 0xFF;
            return ((ch4 << 24) | (ch3 << 16) | (ch2 << 8) | ch1);
        } else {
            // Any other type parses the text form; a null, empty or non-numeric string leaves the
            // result at 0, as does text out of int range such as "3000000000".
            String s = getStrVal();
            if (s != null) {
                try {
                    val = Integer.valueOf(s);
                } catch (NumberFormatException e) {
                }
            }
        }
        return val;
    }

    /**
     * Get as long.
     *
     * @return as long
     */
    public long getLongVal() {
        long val = 0;
        if (type == TCField.BD_INT8) {
            // Bytes are widened to long before shifting so that shifts of 32 and more keep their
            // bits; the order is little-endian, with byte 0 lowest.
            long ch1 = value[0] & 0xFF;
            long ch2 = value[1] & 0xFF;
            long ch3 = value[2] & 0xFF;
            long ch4 = value[3] & 0xFF;
            long ch5 = value[4] & 0xFF;
            long ch6 = value[5] & 0xFF;
            long ch7 = value[6] & 0xFF;
            long ch8 = value[7] & 0xFF;
            return ((ch8 << 56) | (ch7 << 48) | (ch6 << 40) | (ch5 << 32) | (ch4 << 24) | (ch3 << 16) | (ch2 << 8) | ch1);
        } else {
            String s = getStrVal();
            if (s != null) {
                try {
                    val = Long.valueOf(s);
                } catch (NumberFormatException e) {
                }
            }
        }
        return val;
    }

    /**
     * Get as unsigned int (32 bit).
     *
     * @return as long
     */
    public long getUIntVal() {
        long val = 0;
        if (type == TCField.BD_UINT4) {
            // Widening to long keeps the result unsigned: FF FF FF FF gives 4294967295 rather than
            // -1.
            long ch1 = value[0] & 0xFF;
            long ch2 = value[1] & 0xFF;
            long ch3 = value[2] & 0xFF;
            long ch4 = value[3] & 0xFF;
            return ((ch4 << 24) | (ch3 << 16) | (ch2 << 8) | ch1);
        } else {
            String s = getStrVal();
            if (s != null) {
                try {
                    // Parsed text is returned directly; a failed parse falls through to 0.
                    return Long.valueOf(s);
                } catch (NumberFormatException e) {
                }
            }
        }
        return val;
    }

    /**
     * Get as unsigned long (64 bit).
     *
     * @return as long
     */
    public long getULongVal() {
        long val = 0;
        if (type == TCField.BD_UINT8) {
            long ch1 = value[0] & 0xFF;
            long ch2 = value[1] & 0xFF;
            long ch3 = value[2] & 0xFF;
            long ch4 = value[3] & 0xFF;
            long ch5 = value[4] & 0xFF;
            long ch6 = value[5] & 0xFF;
            long ch7 = value[6] & 0xFF;
            long ch8 = value[7] & 0xFF;
            // Eight bytes fill a signed long, so stored values of 2^63 or more come back negative;
            // FF repeated eight times gives -1.
            return ((ch8 << 56) | (ch7 << 48) | (ch6 << 40) | (ch5 << 32) | (ch4 << 24) | (ch3 << 16) | (ch2 << 8) | ch1);
        } else {
            String s = getStrVal();
            if (s != null) {
                try {
                    return Long.valueOf(s);
                } catch (NumberFormatException e) {
                }
            }
        }
        return val;
    }

    /**
     * Get as unsigned byte
     *
     * @return as short
     */
    public short getUByteVal() {
        short val = 0;
        if (type == TCField.BD_UINT1) {
            // The byte sign-extends, and the mask brings it back to 0..255: byte 0xFF gives 255.
            val = (short) (value[0] & 0xFF);
        } else {
            // Text from other types is parsed with Short.valueOf, so "300" yields 300 even though
            // it exceeds a byte.
            String s = getStrVal();
            if (s != null) {
                try {
                    val = Short.valueOf(s);
                } catch (NumberFormatException e) {

                }
            }
        }
        return val;
    }

    /**
     * Get as float.
     *
     * @return as float
     */
    public float getFloatVal() {
        float val = 0;
        if (type == TCField.BD_FLOAT4) {
            int ch1 = value[0] & 0xFF;
            int ch2 = value[1] & 0xFF;
            int ch3 = value[2] & 0xFF;
            int ch4 = value[3] & 0xFF;
            // Little-endian bytes 00 00 80 3F form the bit pattern 0x3F800000, which
            // intBitsToFloat turns into 1.0f.
            return Float.intBitsToFloat((ch4 << 24) | (ch3 << 16) | (ch2 << 8) | ch1);
        } else {
            String s = getStrVal();
            if (s != null) {
                try {
                    val = Float.valueOf(s);
                } catch (NumberFormatException e) {

                }
            }
        }
        return val;
    }

    /**
     * Get as double.
     *
     * @return as double
     */
    public double getDoubleVal() {
        double val = 0;
        if (type == TCField.BD_FLOAT8) {
            int ch1 = value[0] & 0xFF;
            int ch2 = value[1] & 0xFF;
            int ch3 = value[2] & 0xFF;
            int ch4 = value[3] & 0xFF;
            int ch5 = value[4] & 0xFF;
            int ch6 = value[5] & 0xFF;
            int ch7 = value[6] & 0xFF;
            int ch8 = value[7] & 0xFF;
            // Each byte is cast to long before shifting because an int shift by 32 or more wraps
            // its count; bytes 00 00 00 00 00 00 F0 3F give 1.0.
            long bval = (ch1) | ((long) ch2 << 8) | ((long) ch3 << 16) | ((long) ch4 << 24) | ((long) ch5 << 32) | ((long) ch6 << 40) | ((long) ch7 << 48) | ((long) ch8 << 56);
            return Double.longBitsToDouble(bval);
        } else {
            String s = getStrVal();
            if (s != null) {
                try {
                    val = Double.valueOf(s);
                } catch (NumberFormatException e) {

                }
            }
        }
        return val;
    }

    /**
     * Set double value.
     *
     * @param num double value
     * @return true if success
     */
    public boolean setDoubleVal(Double num) {
        // num is unboxed here, so a null Double throws NullPointerException; the bits are stored
        // little-endian to match getDoubleVal, so 1.0 puts F0 in value[6] and 3F in value[7], and
        // the method always returns true.
        long bval = Double.doubleToLongBits(num);
        value = new byte[8];
        value[0] = (byte) (bval & 0x00000000000000FFL);
        value[1] = (byte) ((bval & 0x000000000000FF00L) >> 8L);
        value[2] = (byte) ((bval & 0x0000000000FF0000L) >> 16L);
        value[3] = (byte) ((bval & 0x00000000FF000000L) >> 24L);
        value[4] = (byte) ((bval & 0x000000FF00000000L) >> 32L);
        value[5] = (byte) ((bval & 0x0000FF0000000000L) >> 40L);
        value[6] = (byte) ((bval & 0x00FF000000000000L) >> 48L);
        // Casting to byte keeps only the low eight bits, so the sign extension from shifting a
        // negative bval right has no effect.
        value[7] = (byte) ((bval & 0xFF00000000000000L) >> 56L);
        return true;
    }

    /**
     * Set string value.
     *
     * @return true if success
     */
    public boolean setValue(String s) {
        boolean res = true;
        // A null string clears the value and reports success. Numeric parses are not caught, so
        // text like "abc" throws NumberFormatException out of this method.
        if (s == null) {
            value = null;
        } else if (type == TCField.BD_UINT1) {
            String src = s;
            // Only lowercase "t", "true", "f" and "false" are mapped; anything else must be a
            // decimal integer.
            if (s.equals("f") || s.equals("false")) src = "0";
            else if (s.equals("t") || s.equals("true")) src = "1";
            int val = Integer.parseInt(src);
            // Out-of-range input still stores its low byte and only returns false: "300" (0x12C)
            // stores 0x2C, which is 44.
            res = val >= 0 && val <= 255;
            value = new byte[1];
            value[0] = (byte) val;
        } else if (type == TCField.BD_UINT2) {
            int val = Integer.parseInt(s);
            // The same rule applies for 16 bits: 70000 (0x11170) stores bytes 0x70 0x11 and
            // returns false.
            res = val >= 0 && val <= 0xFFFF;
            value = new byte[2];
            value[0] = (byte) (val & 0x000000FF);
            value[1] = (byte) ((val & 0x0000FF00) >> 8);
        } else if (type == TCField.BD_UINT4) {
            // No range check is made here; the low 32 bits of the parsed long are kept
            // little-endian, so "4294967296" stores all zeros and still returns true.
            long val = Long.parseLong(s);
            value = new byte[4];
            value[0] = (byte) (val & 0x0000000000000000FFL);
            value[1] = (byte) ((val & 0x000000000000FF00L) >> 8L);
            value[2] = (byte) ((val & 0x0000000000FF0000L) >> 16L);
            value[3] = (byte) ((val & 0x00000000FF000000L) >> 24L);
        } else if (type == TCField.BD_UINT8) {
            long val = Long.parseLong(s);
            value = new byte[8];
            value[0] = (byte) (val & 0x00000000000000FFL);
            value[1] = (byte) ((val & 0x000000000000FF00L) >> 8L);
            value[2] = (byte) ((val & 0x0000000000FF0000L) >> 16L);
            value[3] = (byte) ((val & 0x00000000FF000000L) >> 24L);
            value[4] = (byte) ((val & 0x000000FF00000000L) >> 32L);
            value[5] = (byte) ((val & 0x0000FF0000000000L) >> 40L);
            value[6] = (byte) ((val & 0x00FF000000000000L) >> 48L);
            value[7] = (byte) ((val & 0xFF00000000000000L) >> 56L);
        } else if (type == TCField.BD_INT1) {
            // INT1 and INT2 keep only the low 8 or 16 bits of the parsed int, with no range check,
            // so "-1" stores 0xFF.
            int val = Integer.parseInt(s);
            value = new byte[1];
            value[0] = (byte) val;
        } else if (type == TCField.BD_INT2) {
            int val = Integer.parseInt(s);
            value = new byte[2];
            value[0] = (byte) (val & 0x000000FF);
            value[1] = (byte) ((val & 0x0000FF00) >> 8);
        } else if (type == TCField.BD_INT4) {
            long val = Long.parseLong(s);
            value = new byte[4];
            value[0] = (byte) (val & 0x0000000000000000FFL);
            value[1] = (byte) ((val & 0x000000000000FF00L) >> 8L);
            value[2] = (byte) ((val & 0x0000000000FF0000L) >> 16L);
            value[3] = (byte) ((val & 0x00000000FF000000L) >> 24L);
        } else if (type == TCField.BD_INT8) {
            long val = Long.parseLong(s);
            value = new byte[8];
            value[0] = (byte) (val & 0x00000000000000FF);
            value[1] = (byte) ((val & 0x000000000000FF00L) >> 8L);
            value[2] = (byte) ((val & 0x0000000000FF0000L) >> 16L);
            value[3] = (byte) ((val & 0x00000000FF000000L) >> 24L);
            value[4] = (byte) ((val & 0x000000FF00000000L) >> 32L);
            value[5] = (byte) ((val & 0x0000FF0000000000L) >> 40L);
            value[6] = (byte) ((val & 0x00FF000000000000L) >> 48L);
            value[7] = (byte) ((val & 0xFF00000000000000L) >> 56L);
        } else if (type == TCField.BD_FLOAT4) {
            float val = Float.parseFloat(s);
            // The float's IEEE bit pattern is stored little-endian, the order getFloatVal
            // reassembles.
            int bval = Float.floatToIntBits(val);
            value = new byte[4];
            value[0] = (byte) (bval & 0x000000FF);
            value[1] = (byte) ((bval & 0x0000FF00) >> 8L);
            value[2] = (byte) ((bval & 0x00FF0000) >> 16L);
            value[3] = (byte) ((bval & 0xFF000000) >> 24L);
        } else if (type == TCField.BD_FLOAT8) {
            double val = Double.parseDouble(s);
            // Delegates to setDoubleVal, which always reports true once parsing has succeeded.
            res = setDoubleVal(val);
        } else if (type == TCField.BD_UTF8_1 || type == TCField.BD_SUINT8 || type == TCField.BD_SINT8 || type == TCField.BD_SFLOAT8) {
            // An empty string stores null here, matching ReadValue, which turns a zero length byte
            // into null.
            value = null;
            if (s != null && !s.equals("")) {
                res = false;
                byte[] ch = null;
                try {
                    ch = s.getBytes("UTF-8");
                    res = true;
                } catch (UnsupportedEncodingException ex) {

                }
                if (ch != null) {
                    int len1 = ch.length;
                    // Longer text is cut to its first 255 encoded bytes so the length fits the
                    // one-byte prefix stored in value[0].
                    if (len1 > 255) len1 = 255;
                    value = new byte[len1 + 1];
                    value[0] = (byte) len1;
                    for (int k = 0; k < len1; k++) {
                        value[k + 1] = ch[k];
                    }
                }
            }
        } else if (type == TCField.BD_UTF8_2) {
            int len2 = 0;
            value = null;
            if (s != null && !s.equals("")) {
                res = false;
                byte[] ch = null;
                try {
                    ch = s.getBytes("UTF-8");
                    res = true;
                } catch (UnsupportedEncodingException ex) {
                }
                if (ch != null) {
                    len2 = ch.length;
                    // The two-byte prefix caps the payload at 65535 bytes and is written low byte
                    // first: 300 bytes gives 0x2C then 0x01.
                    if (len2 > 65535) len2 = 65535;
                    value = new byte[len2 + 2];
                    value[0] = (byte) (len2 & 0xFF);
                    value[1] = (byte) ((len2 & 0xFF00) >> 8);
                    for (int k = 0; k < len2; k++) {
                        value[k + 2] = ch[k];
                    }
                }
            }
        } else if (type == TCField.BD_UTF8_4) {
            int len4 = 0;
            value = null;
            if (s != null && !s.equals("")) {
                res = false;
                byte[] ch = null;
                try {
                    ch = s.getBytes("UTF-8");
                    res = true;
                } catch (UnsupportedEncodingException ex) {
                }
                if (ch != null) {
                    len4 = ch.length;
                    // No cap applies; the four-byte prefix is written low byte first ahead of the
                    // payload.
                    value = new byte[len4 + 4];
                    value[0] = (byte) (len4 & 0xFF);
                    value[1] = (byte) ((len4 & 0xFF00) >> 8);
                    value[2] = (byte) ((len4 & 0xFF0000) >> 16);
                    value[3] = (byte) ((len4 & 0xFF000000) >> 24);
                    for (int k = 0; k < len4; k++) {
                        value[k + 4] = ch[k];
                    }
                }
            }
        }
        // Types with no branch, such as BD_BLOB_4, BD_BLOB_2 and BD_NULL, fall through with value
        // unchanged and return true.
        return res;
    }

    /**
     * Is null value.
     *
     * @return true if value is null
     */
    public boolean isNull() {
        return (value == null);
    }

    /**
     * Get as BigDecimal (reading value as string and cast it to BigDecimal).
     *
     * @return as BigDecimal
     */
    public BigDecimal getBigDecimalVal() {
        // Works from getStrVal, so "1.50" keeps its scale of 2, while empty or non-numeric text,
        // including the null-value case, gives zero.
        BigDecimal val = new BigDecimal("0");
        String s = getStrVal();
        if (s != null) {
            try {
                return new BigDecimal(s);
            } catch (NumberFormatException e) {
            }
        }
        return val;
    }


}
