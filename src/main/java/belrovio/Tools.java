/*
 * Static helpers with no fields and no shared state, so each call stands alone and no call order
 * is required. The stream and byte-array readers decode little-endian integers, floats and a
 * length-prefixed UTF-8 string, while the two write helpers emit big-endian bytes. The bit helpers
 * number byte arrays from the most significant bit and ints from the least significant bit. Two
 * pairs of methods translate between Java strings and single-byte code pages through explicit
 * 256-entry switch tables, one byte per char. The rest covers string slicing and parsing, digit
 * normalisation, a regex e-mail check, a DNS lookup probe, segment intersection and an MD5 hex
 * digest.
 */
package belrovio;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tools {

	/**
	 * Reads the stream to its end into memory and decodes the whole as UTF-8. The stream is left
	 * open for the caller to close. An IOException while reading gives null.
	 */
	public static String readStringFromInputStream(InputStream in) {
		// Collects the whole stream in memory, so memory use grows with the stream's length.
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		// Reads in 1024-byte chunks; write copies only the count that read returns, so a short
		// final chunk adds no stale bytes from an earlier read.
		byte[] buffer = new byte[1024];
		int length;
		try {
			// InputStream.read returns -1 only at end of stream, so this blocks until the sender
			// closes; a connection left open keeps the loop waiting.
			while ((length = in.read(buffer)) != -1) {
			    result.write(buffer, 0, length);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			// Bytes read before the failure are dropped, and this null differs from the empty
			// string returned below, so callers can tell a read failure apart.
			return null;
		}

		try {
			// UTF-8 is one of the charsets every Java platform must support, so the catch below is
			// not expected to run; malformed byte sequences are replaced with the replacement
			// character rather than raising an error.
			return result.toString("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
		
	}

	/**
	 * Replaces each digit found in the two ten-character tables below with the ASCII digit at the
	 * same index, leaving every other character as it is; null gives null. A table digit at index
	 * 3 of either table becomes '3'.
	 */
	public static String numConvert(String input) {
		if (input == null)	return null;
		// First pass: for each position j the inner loop looks the character up in the first
		// table, and break stops at the first match because one character can equal only one
		// entry.
		for (int j = 0; j < input.length(); j++) {
			for (int i = 0; i<10; i++) {
				if (input.charAt(j) == ("۰۱۲۳۴۵۶۷۸۹".charAt(i))) {
					// Rebuilds the string around position j; each table digit is one UTF-16 char
					// and so is its replacement, so the length and the later values of j stay
					// valid while the loop runs.
					input = input.substring(0,j) + ("0123456789".charAt(i)) + input.substring(j+1);
					break;
				}
			}
		}
		
		
		// Runs over the string already converted by the first pass; the ASCII digits that pass
		// produced match no entry of this table, so they are left alone.
		for (int j = 0; j < input.length(); j++) {
			for (int i = 0; i<10; i++) {
				if (input.charAt(j) == ("٠١٢٣٤٥٦٧٨٩".charAt(i))) {
					input = input.substring(0,j) + ("0123456789".charAt(i)) + input.substring(j+1);
					break;
				}
			}
		}
		return input;
	}

	/**
	 * Returns true only when the whole address matches the pattern below, ignoring letter case.
	 */
	public static boolean isEmailValid(String email) {
	  boolean isValid = false;

	  // Local part: one or more word characters (letters, digits, underscore), dots or hyphens;
	  // then '@', one or more labels each ending in a dot, and a final run of two to four letters.
	  // A suffix of five or more letters, a digit in the suffix, a host with no dot or a '+' in
	  // the local part all fail.
	  String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
	  CharSequence inputStr = email;

	  // CASE_INSENSITIVE lets [A-Z] accept lower-case suffixes as well; the pattern is compiled
	  // again on every call.
	  Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
	  Matcher matcher = pattern.matcher(inputStr);
	  // matches() requires the entire input to fit the pattern, which the ^ and $ anchors also
	  // demand.
	  if (matcher.matches()) {
	      isValid = true;
	  }
	  return isValid;
	}

	/**
	 * Reports whether a fixed host name resolves: a successful lookup returns true and any
	 * exception, such as an unknown host, gives false. It checks name resolution only, not that a
	 * connection to the host can be made, and the lookup blocks the calling thread until it
	 * answers or fails.
	 */
	public static boolean isInternetAvailable() {
		try {
			InetAddress address = InetAddress.getByName("status-host.example");
			return !address.equals("");
		} catch (Exception e) {
		}
		// Reached only when getByName threw.
		return false;
	}

	/**
	 * Reads bit pos of a byte array counted from the most significant bit of data[0], so pos 0 is
	 * 0x80 of the first byte and pos 7 is its 0x01. Callers keep pos between 0 and
	 * data.length*8-1; outside that range the array index throws.
	 */
	public static boolean getBit(byte[] data, int pos) {
	   // For non-negative pos this equals pos / 8 in integer division.
	   int posByte = (int)Math.floor(pos/8.0);
	   // Shifts the wanted bit up to the 0x80 place and tests it. Example: pos 10 gives byte 1 and
	   // shift 2, so bit 0x20 of data[1] lands on 0x80. Sign extension of a negative byte only
	   // adds bits above 0x80, which the mask removes.
	   return  (data[posByte] << (pos-posByte*8) & 0x80) == 128;
	}
	
	/**
	 * Sets bit pos with the same most-significant-first numbering as getBit; the bit is only
	 * turned on, and bits already set stay set.
	 */
	public static void setBit(byte[] data, int pos) {
		   int posByte = (int)Math.floor(pos/8.0);
		   // 128 >> offset builds the mask, e.g. pos 10 ORs 0x20 into data[1]; the cast back to
		   // byte keeps the low eight bits.
		   data[posByte] = (byte)((128 >> (pos-posByte*8)) | data[posByte]);
	}

	/**
	 * The string is prefixed by one length byte, so it holds at most 255 UTF-8 bytes; a multi-byte
	 * character uses several of them. End of stream throws EOFException.
	 */
	public static String readUTF8_1(InputStream reader) throws IOException {
		// DataInputStream adds no buffering of its own, so wrapping the caller's stream here
		// consumes only the length byte and the string bytes, leaving the rest for the next read.
		DataInputStream in = new DataInputStream(reader);
		// readUnsignedByte gives 0 to 255, so a zero length yields an empty string and the array
		// size is never negative.
		int length = in.readUnsignedByte();
		byte[] bytes = new byte[length];
		// readFully waits for all length bytes and throws EOFException if the stream ends first,
		// so a truncated string is not returned.
		in.readFully(bytes);
		return new String(bytes, "UTF8");
	}


	/**
	 * Reads four bytes, least significant first, and reinterprets them as an IEEE 754 float bit
	 * pattern rather than converting a number.
	 */
	public static float readFloat(DataInputStream reader) throws IOException {
	     // Java evaluates the operands left to right, so the first byte read fills bits 0-7.
	     // Example: bytes 00 00 80 3F assemble to 0x3F800000, which is 1.0f. Each read throws
	     // EOFException at end of stream, so a partial value is not built.
	     int intBits =  reader.readUnsignedByte() | 
	            (reader.readUnsignedByte() << 8) |
	            (reader.readUnsignedByte() << 16) |
	            (reader.readUnsignedByte() << 24);
	     return Float.intBitsToFloat(intBits);
	}
	
	/**
	 * Reads a signed 32-bit little-endian int; the first byte read is the lowest.
	 */
	public static int readInt(DataInputStream data) throws IOException {      
		int ch1 = data.readUnsignedByte();
	    int ch2 = data.readUnsignedByte();
	    int ch3 = data.readUnsignedByte();
	    int ch4 = data.readUnsignedByte();
	    // Example: 01 00 00 00 gives 1, and FF FF FF FF gives -1 because ch4 << 24 sets the sign
	    // bit; the shifted terms never overlap, so + gives the same result as |.
	    return ((ch4 << 24) + (ch3 << 16) + (ch2 << 8) + (ch1 << 0));
	}
	
	/**
	 * Reads four bytes, lowest first, as an unsigned value from 0 to 4294967295 held in a long.
	 */
	public static long readUInt(InputStream data) throws IOException {      
		int ch1 = data.read();
	    int ch2 = data.read();
	    int ch3 = data.read();
	    int ch4 = data.read();
	    // Casting ch4 to long before the shift keeps a top byte of 0x80 or more from turning the
	    // result negative: FF FF FF FF gives 4294967295, not -1. The smaller shifts stay below bit
	    // 31 and need no cast.
	    return (((long) ch4 << 24) | (ch3 << 16) | (ch2 << 8) | (ch1 << 0));
	}
	
	// Reads four little-endian bytes at pos as an unsigned value
	public static long readUInt(byte[] data, long pos) {
		// Lays the four bytes into the low half of an eight-byte big-endian buffer in reverse
		// order, with the top four bytes zero, so the long read back is never negative. Needs
		// pos+3 < data.length or the indexing throws.
		byte[] bytes = new byte[8];
		bytes[0] = 0x00;
		bytes[1] = 0x00;
		bytes[2] = 0x00;
		bytes[3] = 0x00;
		bytes[4] = data[(int)pos+3];
		bytes[5] = data[(int)pos+2];
		bytes[6] = data[(int)pos+1];
		bytes[7] = data[(int)pos];
		// ByteBuffer reads big-endian by default. Example: data at pos holding 01 02 00 00 is laid
		// out as 00 00 00 00 00 00 02 01 and returns 513.
		ByteBuffer bb = ByteBuffer.wrap(bytes);
		return bb.getLong();
	}
	
	/**
	 * Reads a signed 16-bit little-endian value, lowest byte first.
	 */
	public static short readShort(DataInputStream data) throws IOException {         
		int ch1 = data.readUnsignedByte();
	    int ch2 = data.readUnsignedByte();
	    // The cast to short keeps the sign: FF FF gives 0xFFFF, which becomes -1, and 34 12 gives
	    // 0x1234.
	    return (short)((ch2 << 8) + (ch1 << 0));
	}

	/**
	 * Unsigned 16-bit little-endian read returning 0 to 65535; FF FF gives 65535 because the int
	 * is not narrowed to short.
	 */
	public static int readUShort(InputStream data) throws IOException {         
		int ch1 = data.read();
	    int ch2 = data.read();
	    return ((ch2 << 8) | (ch1 << 0));
	}

	/**
	 * Writes v as four bytes, most significant first, the reverse of the order that readInt and
	 * readUInt read; 0x01020304 goes out as 01 02 03 04.
	 */
	public static void writeInt(OutputStream out, int v) throws IOException {
		byte b[] = new byte[4];
		// >>> with & 0xFF takes each eight-bit slice; a negative v writes its two's-complement
		// bytes, so -1 becomes FF FF FF FF.
		b[0] = (byte)((v >>> 24) & 0xFF);
		b[1] = (byte)((v >>> 16) & 0xFF);
		b[2] = (byte)((v >>>  8) & 0xFF);
		b[3] = (byte)((v >>>  0) & 0xFF);
 		out.write(b);
	}
	
	/**
	 * Same big-endian layout as writeInt for the low 32 bits of v; bits above bit 31 are dropped,
	 * so 4294967295 becomes FF FF FF FF and 4294967296 becomes 00 00 00 00.
	 */
	public static void writeUInt(OutputStream out, long v) throws IOException {
		byte b[] = new byte[4];
		b[0] = (byte)((v >>> 24) & 0xFF);
		b[1] = (byte)((v >>> 16) & 0xFF);
		b[2] = (byte)((v >>>  8) & 0xFF);
		b[3] = (byte)((v >>>  0) & 0xFF);
 		out.write(b);
	}

	
	
	/**
	 * Returns the text after the last occurrence of symbol, or the empty string when symbol is
	 * absent. Example: "a/b/c" with "/" gives "c".
	 */
	public static String afterLast(String input, String symbol) {
		int pos = input.lastIndexOf(symbol);
		if (pos != -1) {
			// Skips the whole symbol, not just its first character, so a multi-character separator
			// is removed completely: "x--y" with "--" gives "y".
			return input.substring(pos+symbol.length());
		}
		return "";
	}


	/**
	 * Text before the last occurrence of symbol; "a/b/c" with "/" gives "a/b". A symbol at index 0
	 * and a missing symbol both give the empty string, so the result alone does not tell them
	 * apart.
	 */
	public static String beforeLast(String input, String symbol) {
		int pos = input.lastIndexOf(symbol);
		if (pos != -1) {
			return input.substring(0, pos);
		}
		return "";
	}
	
	
	/**
	 * Text before the first occurrence of symbol; "a/b/c" with "/" gives "a", and a missing symbol
	 * gives the empty string.
	 */
	public static String beforeFirst(String input, String symbol) {
		int pos = input.indexOf(symbol);
		if (pos != -1) {
			return input.substring(0, pos);
		}
		return "";
	}

	/**
	 * Intersects segment a1-a2 with segment b1-b2 and returns the crossing point, or (0,0) when
	 * the computed point lies outside either segment's bounding box, so a real crossing at the
	 * origin reads the same as none. Each segment becomes a line of the form A*x + B*y + C = 0 and
	 * the pair is solved by substitution.
	 */
	public static Point getCrossingLine(Point a1, Point a2, Point b1, Point b2) {
	    Point c = new Point();
	    // The line through a1 and a2 is a*x + b*y + e = 0; plugging in a1 or a2 gives zero. The
	    // same form with d, f and g describes the line through b1 and b2.
	    double a = a2.y - a1.y;
	    double b = a1.x - a2.x; 
	    double e = a2.x*a1.y - a1.x*a2.y; 
	    double d = b2.y - b1.y;
	    double f = b1.x - b2.x;
	    double g = b2.x*b1.y - b1.x*b2.y;
	    // f is zero when segment b is vertical, so x is its shared x; otherwise y is eliminated
	    // with the b line, giving x = (e - b*g/f) / (b*d/f - a). Example: a from (0,0) to (2,2)
	    // and b from (0,2) to (2,0) give a=2, b=-2, e=0, d=-2, f=-2, g=4, so x = (0-4)/(-2-2) = 1.
	    if (f==0)	c.x = b1.x;
	    else c.x = (e - (b*g/f))/((b*d/f)-a);
	    // d is zero when segment b is horizontal, so y is its shared y; otherwise x is eliminated.
	    // In the example y = (0-(-4))/(2+2) = 1, so the segments cross at (1,1).
	    if (d==0)	c.y = b1.y;
	    else c.y = (e - (a*g/d))/((a*f/d)-b);
        // Keeps the point only if it falls inside the x and y ranges of both segments, each
        // widened by 10E-8, which is 1e-7, so rounding error at an endpoint or on an axis-aligned
        // segment does not reject a true touch.
        boolean ok = !(c.x < Math.min(a1.x,a2.x) - 10E-8 || c.x > Math.max(a1.x,a2.x) + 10E-8) &&
        !(c.x < Math.min(b1.x,b2.x) - 10E-8 || c.x > Math.max(b1.x,b2.x) + 10E-8) &&
        !(c.y < Math.min(a1.y,a2.y) - 10E-8 || c.y > Math.max(a1.y,a2.y) + 10E-8) &&
        !(c.y < Math.min(b1.y,b2.y) - 10E-8 || c.y > Math.max(b1.y,b2.y) + 10E-8);
        // Outside the ranges: (0,0) signals that the segments do not cross within their extents.
        if (!ok) {
        	c.x = 0;
        	c.y = 0;
        }
	    return c;
	}	
		
	/**
	 * Same solve as getCrossingLine, but the range test has no tolerance, so a crossing computed a
	 * rounding error past a segment end is rejected and (0,0) returned instead.
	 */
	public static Point getCrossingLine2(Point a1, Point a2, Point b1, Point b2) {
	    Point c = new Point();
	    // These zeros are overwritten by the solve below; only the reset after the range check
	    // decides the no-crossing result.
	    c.x = 0;
	    c.y = 0;
	    double a = a2.y - a1.y;
	    double b = a1.x - a2.x; 
	    double e = a2.x*a1.y - a1.x*a2.y; 
	    double d = b2.y - b1.y;
	    double f = b1.x - b2.x;
	    double g = b2.x*b1.y - b1.x*b2.y;
	    if (f==0)	c.x = b1.x;
	    else c.x = (e - (b*g/f))/((b*d/f)-a);
	    if (d==0)	c.y = b1.y;
	    else c.y = (e - (a*g/d))/((a*f/d)-b);
   
        // Strict comparisons: a point exactly on a segment end is kept, one a tiny rounding step
        // beyond it is not.
        boolean ok = !(c.x < Math.min(a1.x,a2.x) || c.x > Math.max(a1.x,a2.x)) &&
			        !(c.x < Math.min(b1.x,b2.x) || c.x > Math.max(b1.x,b2.x)) &&
			        !(c.y < Math.min(a1.y,a2.y) || c.y > Math.max(a1.y,a2.y)) &&
			        !(c.y < Math.min(b1.y,b2.y) || c.y > Math.max(b1.y,b2.y));
        if (!ok) {
        	c.x = 0;
        	c.y = 0;
        }
	    return c;
	}
	
	/**
	 * Replaces every literal occurrence of from with to; String.replace does not treat from as a
	 * regular expression, unlike String.replaceAll. Any null argument returns input unchanged,
	 * including a null input.
	 */
	public static String replaceAll(String input, String from, String to) {
	   if ((input != null) && (from != null) && (to != null))
		   return input.replace(from, to);
	   else 
		   return input;
	}
	
	
	/**
	 * Copies length bytes starting at start into a new array of exactly length bytes. Indices
	 * outside array are skipped by the empty catch and their slots stay zero: a four-byte array
	 * with start 2 and length 4 gives its bytes 2 and 3 followed by two zeros. A negative length
	 * throws when the result array is created.
	 */
	public static byte[] subArray(byte[] array, int start, int length) {    	
		byte[] res = new byte[length];    	
		// The loop body is only the try statement; the return below runs once, after all indices.
		for (int i=start; i<start+length; i++)    		
			try {
				res[i - start] = array[i];
			} catch (Exception e) {
			}    		
			return res;
	}

	/**
	 * With parse true, reads hexString as a hexadecimal number; with parse false, first reverses
	 * the order of its two-character byte pairs, turning little-endian hex into a big-endian
	 * number. Either way Long.parseLong throws NumberFormatException on non-hex characters or on
	 * values above Long.MAX_VALUE, so sixteen hex digits fit only when the first is 0 to 7.
	 */
	public static long hexStringToInt(String hexString, boolean parse) {
		String result = "";
		char a;
		char b;
		if (parse) {
			return Long.parseLong(hexString, 16);
		} else {
			// Reverse the byte order of the hex string
			for (int i = 0; i < hexString.length()/2; i++) {
				// Each pair is prepended in its original order, so the pairs end up reversed:
				// "0A0B" builds "0A", then "0B0A", and parses to 2826. An odd length drops the
				// last character.
				a = hexString.charAt(i*2+1);
				b = hexString.charAt(i*2);
				result = a + result;
				result = b + result;
			}
			return Long.parseLong(result, 16);
		}
	}

	/**
	 * Plain hexadecimal parse, the same as passing parse true: "FF" gives 255.
	 */
	public static long hexStringToInt(String hexString) {
		return hexStringToInt(hexString, true);
	}
	
	
	/**
	 * Turns each byte, read as unsigned 0 to 255, into one char through the table below, so the
	 * string has one char per byte. Bytes 2 to 31 become '?', bytes 32 to 126 keep their ASCII
	 * character, and the upper range maps to accented letters from U+00C0 to U+00FF or to a space
	 * where the table has no letter.
	 */
	public static String fromDOStoASCII(byte[] data) {
		StringBuilder sb = new StringBuilder();
		char b;
		for (int i=0;i<data.length;i++) {
			// & 0xFF undoes sign extension, so a byte of -1 becomes 255 instead of a negative
			// value that would match no case.
			b = (char)(data[i] & 0xFF);
			switch (b) {
				// Bytes 0 and 1 stay the control characters 0 and 1, as fromASCIItoDOS writes them.
				case 0: sb.append((char) 0); break;	
				case 1: sb.append((char) 1); break;
				case 2: sb.append('?'); break;
				case 3: sb.append('?'); break;
				case 4: sb.append('?'); break;
				case 5: sb.append('?'); break;
				case 6: sb.append('?'); break;
				case 7: sb.append('?'); break;
				case 8: sb.append('?'); break;
				case 9: sb.append('?'); break;
				case 10: sb.append('?'); break;
				case 11: sb.append('?'); break;
				case 12: sb.append('?'); break;
				case 13: sb.append('?'); break;
				case 14: sb.append('?'); break;
				case 15: sb.append('?'); break;
				case 16: sb.append('?'); break;
				case 17: sb.append('?'); break;
				case 18: sb.append('?'); break;
				case 19: sb.append('?'); break;
				case 20: sb.append('?'); break;
				case 21: sb.append('?'); break;
				case 22: sb.append('?'); break;
				case 23: sb.append('?'); break;
				case 24: sb.append('?'); break;
				case 25: sb.append('?'); break;
				case 26: sb.append('?'); break;
				case 27: sb.append('?'); break;
				case 28: sb.append('?'); break;
				case 29: sb.append('?'); break;
				case 30: sb.append('?'); break;
				case 31: sb.append('?'); break;
				case 32: sb.append(' '); break;
				case 33: sb.append('!'); break;
				case 34: sb.append('\"'); break;
				case 35: sb.append('#'); break;
				case 36: sb.append('$'); break;
				case 37: sb.append('%'); break;
				case 38: sb.append('&'); break;
				case 39: sb.append('\''); break;
				case 40: sb.append('('); break;
				case 41: sb.append(')'); break;
				case 42: sb.append('*'); break;
				case 43: sb.append('+'); break;
				case 44: sb.append(','); break;
				case 45: sb.append('-'); break;
				case 46: sb.append('.'); break;
				case 47: sb.append('/'); break;
				case 48: sb.append('0'); break;
				case 49: sb.append('1'); break;
				case 50: sb.append('2'); break;
				case 51: sb.append('3'); break;
				case 52: sb.append('4'); break;
				case 53: sb.append('5'); break;
				case 54: sb.append('6'); break;
				case 55: sb.append('7'); break;
				case 56: sb.append('8'); break;
				case 57: sb.append('9'); break;
				case 58: sb.append(':'); break;
				case 59: sb.append(';'); break;
				case 60: sb.append('<'); break;
				case 61: sb.append('='); break;
				case 62: sb.append('>'); break;
				case 63: sb.append('?'); break;
				case 64: sb.append('@'); break;
				case 65: sb.append('A'); break;
				case 66: sb.append('B'); break;
				case 67: sb.append('C'); break;
				case 68: sb.append('D'); break;
				case 69: sb.append('E'); break;
				case 70: sb.append('F'); break;
				case 71: sb.append('G'); break;
				case 72: sb.append('H'); break;
				case 73: sb.append('I'); break;
				case 74: sb.append('J'); break;
				case 75: sb.append('K'); break;
				case 76: sb.append('L'); break;
				case 77: sb.append('M'); break;
				case 78: sb.append('N'); break;
				case 79: sb.append('O'); break;
				case 80: sb.append('P'); break;
				case 81: sb.append('Q'); break;
				case 82: sb.append('R'); break;
				case 83: sb.append('S'); break;
				case 84: sb.append('T'); break;
				case 85: sb.append('U'); break;
				case 86: sb.append('V'); break;
				case 87: sb.append('W'); break;
				case 88: sb.append('X'); break;
				case 89: sb.append('Y'); break;
				case 90: sb.append('Z'); break;
				case 91: sb.append('['); break;
				case 92: sb.append('\\'); break;
				case 93: sb.append(']'); break;
				case 94: sb.append('^'); break;
				case 95: sb.append('_'); break;
				case 96: sb.append('`'); break;
				case 97: sb.append('a'); break;
				case 98: sb.append('b'); break;
				case 99: sb.append('c'); break;
				case 100: sb.append('d'); break;
				case 101: sb.append('e'); break;
				case 102: sb.append('f'); break;
				case 103: sb.append('g'); break;
				case 104: sb.append('h'); break;
				case 105: sb.append('i'); break;
				case 106: sb.append('j'); break;
				case 107: sb.append('k'); break;
				case 108: sb.append('l'); break;
				case 109: sb.append('m'); break;
				case 110: sb.append('n'); break;
				case 111: sb.append('o'); break;
				case 112: sb.append('p'); break;
				case 113: sb.append('q'); break;
				case 114: sb.append('r'); break;
				case 115: sb.append('s'); break;
				case 116: sb.append('t'); break;
				case 117: sb.append('u'); break;
				case 118: sb.append('v'); break;
				case 119: sb.append('w'); break;
				case 120: sb.append('x'); break;
				case 121: sb.append('y'); break;
				case 122: sb.append('z'); break;
				case 123: sb.append('{'); break;
				case 124: sb.append('|'); break;
				case 125: sb.append('}'); break;
				case 126: sb.append('~'); break;
				// Byte 127 and byte 229 map to the same letter, so decoding is not one-to-one
				// here.
				case 127: sb.append('õ'); break;
				// Bytes 128 to 175 map in order to chars U+00C0 to U+00EF, and fromASCIItoDOS
				// sends chars 192 to 239 back to them: byte 0x80 reads as char 192, which writes
				// as 0x80 again.
				case 128: sb.append('À'); break;
				case 129: sb.append('Á'); break;
				case 130: sb.append('Â'); break;
				case 131: sb.append('Ã'); break;
				case 132: sb.append('Ä'); break;
				case 133: sb.append('Å'); break;
				case 134: sb.append('Æ'); break;
				case 135: sb.append('Ç'); break;
				case 136: sb.append('È'); break;
				case 137: sb.append('É'); break;
				case 138: sb.append('Ê'); break;
				case 139: sb.append('Ë'); break;
				case 140: sb.append('Ì'); break;
				case 141: sb.append('Í'); break;
				case 142: sb.append('Î'); break;
				case 143: sb.append('Ï'); break;
				case 144: sb.append('Ð'); break;
				case 145: sb.append('Ñ'); break;
				case 146: sb.append('Ò'); break;
				case 147: sb.append('Ó'); break;
				case 148: sb.append('Ô'); break;
				case 149: sb.append('Õ'); break;
				case 150: sb.append('Ö'); break;
				case 151: sb.append('×'); break;
				case 152: sb.append('Ø'); break;
				case 153: sb.append('Ù'); break;
				case 154: sb.append('Ú'); break;
				case 155: sb.append('Û'); break;
				case 156: sb.append('Ü'); break;
				case 157: sb.append('Ý'); break;
				case 158: sb.append('Þ'); break;
				case 159: sb.append('ß'); break;
				case 160: sb.append('à'); break;
				case 161: sb.append('á'); break;
				case 162: sb.append('â'); break;
				case 163: sb.append('ã'); break;
				case 164: sb.append('ä'); break;
				case 165: sb.append('å'); break;
				case 166: sb.append('æ'); break;
				case 167: sb.append('ç'); break;
				case 168: sb.append('è'); break;
				case 169: sb.append('é'); break;
				case 170: sb.append('ê'); break;
				case 171: sb.append('ë'); break;
				case 172: sb.append('ì'); break;
				case 173: sb.append('í'); break;
				case 174: sb.append('î'); break;
				case 175: sb.append('ï'); break;
				// Bytes 176 to 223 all become spaces, so they cannot be told apart after decoding
				// and write back as byte 0x20.
				case 176: sb.append(' '); break;
				case 177: sb.append(' '); break;
				case 178: sb.append(' '); break;
				case 179: sb.append(' '); break;
				case 180: sb.append(' '); break;
				case 181: sb.append(' '); break;
				case 182: sb.append(' '); break;
				case 183: sb.append(' '); break;
				case 184: sb.append(' '); break;
				case 185: sb.append(' '); break;
				case 186: sb.append(' '); break;
				case 187: sb.append(' '); break;
				case 188: sb.append(' '); break;
				case 189: sb.append(' '); break;
				case 190: sb.append(' '); break;
				case 191: sb.append(' '); break;
				case 192: sb.append(' '); break;
				case 193: sb.append(' '); break;
				case 194: sb.append(' '); break;
				case 195: sb.append(' '); break;
				case 196: sb.append(' '); break;
				case 197: sb.append(' '); break;
				case 198: sb.append(' '); break;
				case 199: sb.append(' '); break;
				case 200: sb.append(' '); break;
				case 201: sb.append(' '); break;
				case 202: sb.append(' '); break;
				case 203: sb.append(' '); break;
				case 204: sb.append(' '); break;
				case 205: sb.append(' '); break;
				case 206: sb.append(' '); break;
				case 207: sb.append(' '); break;
				case 208: sb.append(' '); break;
				case 209: sb.append(' '); break;
				case 210: sb.append(' '); break;
				case 211: sb.append(' '); break;
				case 212: sb.append(' '); break;
				case 213: sb.append(' '); break;
				case 214: sb.append(' '); break;
				case 215: sb.append(' '); break;
				case 216: sb.append(' '); break;
				case 217: sb.append(' '); break;
				case 218: sb.append(' '); break;
				case 219: sb.append(' '); break;
				case 220: sb.append(' '); break;
				case 221: sb.append(' '); break;
				case 222: sb.append(' '); break;
				case 223: sb.append(' '); break;
				// Bytes 224 to 239 map to U+00F0 to U+00FF; fromASCIItoDOS sends chars 240 to 255
				// back to 0xE0 to 0xEF.
				case 224: sb.append('ð'); break;
				case 225: sb.append('ñ'); break;
				case 226: sb.append('ò'); break;
				case 227: sb.append('ó'); break;
				case 228: sb.append('ô'); break;
				case 229: sb.append('õ'); break;
				case 230: sb.append('ö'); break;
				case 231: sb.append('÷'); break;
				case 232: sb.append('ø'); break;
				case 233: sb.append('ù'); break;
				case 234: sb.append('ú'); break;
				case 235: sb.append('û'); break;
				case 236: sb.append('ü'); break;
				case 237: sb.append('ý'); break;
				case 238: sb.append('þ'); break;
				case 239: sb.append('ÿ'); break;
				// Bytes 240 to 255 become spaces as well.
				case 240: sb.append(' '); break;
				case 241: sb.append(' '); break;
				case 242: sb.append(' '); break;
				case 243: sb.append(' '); break;
				case 244: sb.append(' '); break;
				case 245: sb.append(' '); break;
				case 246: sb.append(' '); break;
				case 247: sb.append(' '); break;
				case 248: sb.append(' '); break;
				case 249: sb.append(' '); break;
				case 250: sb.append(' '); break;
				case 251: sb.append(' '); break;
				case 252: sb.append(' '); break;
				case 253: sb.append(' '); break;
				case 254: sb.append(' '); break;
				case 255: sb.append(' '); break;
				default: sb.append('?');
			}
		}
		return sb.toString();
	}

	
	/**
	 * Encodes each char as one byte, so the array length equals input.length(). Control chars
	 * other than 0 and 1 become '?', printable ASCII is copied, chars 128 to 191 become spaces,
	 * chars 192 to 255 map to the high bytes that fromDOStoASCII reads back as the same chars, and
	 * anything above 255 becomes '?'.
	 */
	public static byte[] fromASCIItoDOS(String input) {
		byte[] result = new byte[input.length()];
		char b;
		for (int i=0;i<input.length();i++) {
			b = input.charAt(i);
			switch (b) {
				case 0: result[i] = 0;  break;	
				case 1: result[i] = 1;  break;
				// 63 is '?', so a tab or newline is written as '?' and reads back as '?'.
				case 2: result[i] = 63;  break;
				case 3: result[i] = 63;  break;
				case 4: result[i] = 63;  break;
				case 5: result[i] = 63;  break;
				case 6: result[i] = 63;  break;
				case 7: result[i] = 63;  break;
				case 8: result[i] = 63;  break;
				case 9: result[i] = 63;  break;
				case 10: result[i] = 63;  break;
				case 11: result[i] = 63;  break;
				case 12: result[i] = 63;  break;
				case 13: result[i] = 63;  break;
				case 14: result[i] = 63;  break;
				case 15: result[i] = 63;  break;
				case 16: result[i] = 63;  break;
				case 17: result[i] = 63;  break;
				case 18: result[i] = 63;  break;
				case 19: result[i] = 63;  break;
				case 20: result[i] = 63;  break;
				case 21: result[i] = 63;  break;
				case 22: result[i] = 63;  break;
				case 23: result[i] = 63;  break;
				case 24: result[i] = 63;  break;
				case 25: result[i] = 63;  break;
				case 26: result[i] = 63;  break;
				case 27: result[i] = 63;  break;
				case 28: result[i] = 63;  break;
				case 29: result[i] = 63;  break;
				case 30: result[i] = 63;  break;
				case 31: result[i] = 63;  break;
				case 32: result[i] = 32;  break;
				case 33: result[i] = 33;  break;
				case 34: result[i] = '\"';  break;
				case 35: result[i] = 35;  break;
				case 36: result[i] = 36;  break;
				case 37: result[i] = 37;  break;
				case 38: result[i] = 38;  break;
				case 39: result[i] = '\'';  break;
				case 40: result[i] = 40;  break;
				case 41: result[i] = 41;  break;
				case 42: result[i] = 42;  break;
				case 43: result[i] = 43;  break;
				case 44: result[i] = 44;  break;
				case 45: result[i] = 45;  break;
				case 46: result[i] = 46;  break;
				case 47: result[i] = 47;  break;
				case 48: result[i] = 48;  break;
				case 49: result[i] = 49;  break;
				case 50: result[i] = 50;  break;
				case 51: result[i] = 51;  break;
				case 52: result[i] = 52;  break;
				case 53: result[i] = 53;  break;
				case 54: result[i] = 54;  break;
				case 55: result[i] = 55;  break;
				case 56: result[i] = 56;  break;
				case 57: result[i] = 57;  break;
				case 58: result[i] = 58;  break;
				case 59: result[i] = 59;  break;
				case 60: result[i] = 60;  break;
				case 61: result[i] = 61;  break;
				case 62: result[i] = 62;  break;
				case 63: result[i] = 63;  break;
				case 64: result[i] = 64;  break;
				case 65: result[i] = 65;  break;
				case 66: result[i] = 66;  break;
				case 67: result[i] = 67;  break;
				case 68: result[i] = 68;  break;
				case 69: result[i] = 69;  break;
				case 70: result[i] = 70;  break;
				case 71: result[i] = 71;  break;
				case 72: result[i] = 72;  break;
				case 73: result[i] = 73;  break;
				case 74: result[i] = 74;  break;
				case 75: result[i] = 75;  break;
				case 76: result[i] = 76;  break;
				case 77: result[i] = 77;  break;
				case 78: result[i] = 78;  break;
				case 79: result[i] = 79;  break;
				case 80: result[i] = 80;  break;
				case 81: result[i] = 81;  break;
				case 82: result[i] = 82;  break;
				case 83: result[i] = 83;  break;
				case 84: result[i] = 84;  break;
				case 85: result[i] = 85;  break;
				case 86: result[i] = 86;  break;
				case 87: result[i] = 87;  break;
				case 88: result[i] = 88;  break;
				case 89: result[i] = 89;  break;
				case 90: result[i] = 90;  break;
				case 91: result[i] = 91;  break;
				case 92: result[i] = 92;  break;
				case 93: result[i] = 93;  break;
				case 94: result[i] = 94;  break;
				case 95: result[i] = 95;  break;
				case 96: result[i] = 96;  break;
				case 97: result[i] = 97;  break;
				case 98: result[i] = 98;  break;
				case 99: result[i] = 99;  break;
				case 100: result[i] = 100; break;
				case 101: result[i] = 101; break;
				case 102: result[i] = 102; break;
				case 103: result[i] = 103; break;
				case 104: result[i] = 104; break;
				case 105: result[i] = 105; break;
				case 106: result[i] = 106; break;
				case 107: result[i] = 107; break;
				case 108: result[i] = 108; break;
				case 109: result[i] = 109; break;
				case 110: result[i] = 110; break;
				case 111: result[i] = 111; break;
				case 112: result[i] = 112; break;
				case 113: result[i] = 113; break;
				case 114: result[i] = 114; break;
				case 115: result[i] = 115; break;
				case 116: result[i] = 116; break;
				case 117: result[i] = 117; break;
				case 118: result[i] = 118; break;
				case 119: result[i] = 119; break;
				case 120: result[i] = 120; break;
				case 121: result[i] = 121; break;
				case 122: result[i] = 122; break;
				case 123: result[i] = 123; break;
				case 124: result[i] = 124; break;
				case 125: result[i] = 125; break;
				case 126: result[i] = 126; break;
				// Char 127 is written as byte 0xD7, which fromDOStoASCII reads as a space, so this
				// char does not survive a round trip.
				case 127: result[i] = (byte)0xd7; break;
				// Chars 128 to 191 have no byte in this table and are written as spaces.
				case 128: result[i] = (byte)0x20; break;
				case 129: result[i] = (byte)0x20; break;
				case 130: result[i] = (byte)0x20; break;
				case 131: result[i] = (byte)0x20; break;
				case 132: result[i] = (byte)0x20; break;
				case 133: result[i] = (byte)0x20; break;
				case 134: result[i] = (byte)0x20; break;
				case 135: result[i] = (byte)0x20; break;
				case 136: result[i] = (byte)0x20; break;
				case 137: result[i] = (byte)0x20; break;
				case 138: result[i] = (byte)0x20; break;
				case 139: result[i] = (byte)0x20; break;
				case 140: result[i] = (byte)0x20; break;
				case 141: result[i] = (byte)0x20; break;
				case 142: result[i] = (byte)0x20; break;
				case 143: result[i] = (byte)0x20; break;
				case 144: result[i] = (byte)0x20; break;
				case 145: result[i] = (byte)0x20; break;
				case 146: result[i] = (byte)0x20; break;
				case 147: result[i] = (byte)0x20; break;
				case 148: result[i] = (byte)0x20; break;
				case 149: result[i] = (byte)0x20; break;
				case 150: result[i] = (byte)0x20; break;
				case 151: result[i] = (byte)0x20; break;
				case 152: result[i] = (byte)0x20; break;
				case 153: result[i] = (byte)0x20; break;
				case 154: result[i] = (byte)0x20; break;
				case 155: result[i] = (byte)0x20; break;
				case 156: result[i] = (byte)0x20; break;
				case 157: result[i] = (byte)0x20; break;
				case 158: result[i] = (byte)0x20; break;
				case 159: result[i] = (byte)0x20; break;
				case 160: result[i] = (byte)0x20; break;
				case 161: result[i] = (byte)0x20; break;
				case 162: result[i] = (byte)0x20; break;
				case 163: result[i] = (byte)0x20; break;
				case 164: result[i] = (byte)0x20; break;
				case 165: result[i] = (byte)0x20; break;
				case 166: result[i] = (byte)0x20; break;
				case 167: result[i] = (byte)0x20; break;
				case 168: result[i] = (byte)0x20; break;
				case 169: result[i] = (byte)0x20; break;
				case 170: result[i] = (byte)0x20; break;
				case 171: result[i] = (byte)0x20; break;
				case 172: result[i] = (byte)0x20; break;
				case 173: result[i] = (byte)0x20; break;
				case 174: result[i] = (byte)0x20; break;
				case 175: result[i] = (byte)0x20; break;
				case 176: result[i] = (byte)0x20; break;
				case 177: result[i] = (byte)0x20; break;
				case 178: result[i] = (byte)0x20; break;
				case 179: result[i] = (byte)0x20; break;
				case 180: result[i] = (byte)0x20; break;
				case 181: result[i] = (byte)0x20; break;
				case 182: result[i] = (byte)0x20; break;
				case 183: result[i] = (byte)0x20; break;
				case 184: result[i] = (byte)0x20; break;
				case 185: result[i] = (byte)0x20; break;
				case 186: result[i] = (byte)0x20; break;
				case 187: result[i] = (byte)0x20; break;
				case 188: result[i] = (byte)0x20; break;
				case 189: result[i] = (byte)0x20; break;
				case 190: result[i] = (byte)0x20; break;
				case 191: result[i] = (byte)0x20; break;
				// From here chars 192 to 239 go to bytes 0x80 to 0xAF in order, the inverse of the
				// fromDOStoASCII entries for bytes 128 to 175.
				case 192: result[i] = (byte)0x80; break;
				case 193: result[i] = (byte)0x81; break;
				case 194: result[i] = (byte)0x82; break;
				case 195: result[i] = (byte)0x83; break;
				case 196: result[i] = (byte)0x84; break;
				case 197: result[i] = (byte)0x85; break;
				case 198: result[i] = (byte)0x86; break;
				case 199: result[i] = (byte)0x87; break;
				case 200: result[i] = (byte)0x88; break;
				case 201: result[i] = (byte)0x89; break;
				case 202: result[i] = (byte)0x8a; break;
				case 203: result[i] = (byte)0x8b; break;
				case 204: result[i] = (byte)0x8c; break;
				case 205: result[i] = (byte)0x8d; break;
				case 206: result[i] = (byte)0x8e; break;
				case 207: result[i] = (byte)0x8f; break;
				case 208: result[i] = (byte)0x90; break;
				case 209: result[i] = (byte)0x91; break;
				case 210: result[i] = (byte)0x92; break;
				case 211: result[i] = (byte)0x93; break;
				case 212: result[i] = (byte)0x94; break;
				case 213: result[i] = (byte)0x95; break;
				case 214: result[i] = (byte)0x96; break;
				case 215: result[i] = (byte)0x97; break;
				case 216: result[i] = (byte)0x98; break;
				case 217: result[i] = (byte)0x99; break;
				case 218: result[i] = (byte)0x9a; break;
				case 219: result[i] = (byte)0x9b; break;
				case 220: result[i] = (byte)0x9c; break;
				case 221: result[i] = (byte)0x9d; break;
				case 222: result[i] = (byte)0x9e; break;
				case 223: result[i] = (byte)0x9f; break;
				case 224: result[i] = (byte)0xa0; break;
				case 225: result[i] = (byte)0xa1; break;
				case 226: result[i] = (byte)0xa2; break;
				case 227: result[i] = (byte)0xa3; break;
				case 228: result[i] = (byte)0xa4; break;
				case 229: result[i] = (byte)0xa5; break;
				case 230: result[i] = (byte)0xa6; break;
				case 231: result[i] = (byte)0xa7; break;
				case 232: result[i] = (byte)0xa8; break;
				case 233: result[i] = (byte)0xa9; break;
				case 234: result[i] = (byte)0xaa; break;
				case 235: result[i] = (byte)0xab; break;
				case 236: result[i] = (byte)0xac; break;
				case 237: result[i] = (byte)0xad; break;
				case 238: result[i] = (byte)0xae; break;
				case 239: result[i] = (byte)0xaf; break;
				// Chars 240 to 255 go to 0xE0 to 0xEF, matching fromDOStoASCII bytes 224 to 239.
				case 240: result[i] = (byte)0xe0; break;
				case 241: result[i] = (byte)0xe1; break;
				case 242: result[i] = (byte)0xe2; break;
				case 243: result[i] = (byte)0xe3; break;
				case 244: result[i] = (byte)0xe4; break;
				case 245: result[i] = (byte)0xe5; break;
				case 246: result[i] = (byte)0xe6; break;
				case 247: result[i] = (byte)0xe7; break;
				case 248: result[i] = (byte)0xe8; break;
				case 249: result[i] = (byte)0xe9; break;
				case 250: result[i] = (byte)0xea; break;
				case 251: result[i] = (byte)0xeb; break;
				case 252: result[i] = (byte)0xec; break;
				case 253: result[i] = (byte)0xed; break;
				case 254: result[i] = (byte)0xee; break;
				case 255: result[i] = (byte)0xef; break;
				// Any char above 255 becomes 0x3F, '?'.
				default: result[i] = 0x3F;
			}
		}
		return result;
	}	
	
	
	/**
	 * Hashes s with MD5 and returns the 32-character lowercase hex digest, or the empty string if
	 * the MD5 algorithm is unavailable. s.getBytes() uses the platform's default charset, so a
	 * string with non-ASCII characters can hash differently on systems with different defaults.
	 */
	final public static String md5(final String s) {
	    try {

	        MessageDigest digest = MessageDigest.getInstance("MD5");
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();

	        StringBuffer hexString = new StringBuffer();
	        for (int i=0;i<messageDigest.length;i++) {
	            // 0xFF & widens the byte to 0 to 255, so a byte of -1 prints as "ff" rather than
	            // "ffffffff"; the loop below pads a single digit such as "a" to "0a", keeping
	            // every byte at two characters.
	            StringBuilder h = new StringBuilder(Integer.toHexString(0xFF & messageDigest[i]));
	            while (h.length() < 2)
	                h.insert(0, "0");
	            hexString.append(h);
	        }
	        return hexString.toString();

	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    return "";
	}

	/**
	 * Splits a token off the front of s: returns the text before the first occurrence of pat and
	 * deletes it from s together with one following character, so repeated calls walk through a
	 * delimited buffer. With "a,b,c" and "," the call returns "a" and leaves "b,c". When pat is
	 * absent it returns all of s and empties it, so the last token comes out like the others.
	 */
	public static String CutBeforeFirst(StringBuffer s, String pat) {
		int pos = s.indexOf(pat);
		String result;
		if (pos == -1) {
			result = s.toString();
			result = ("").concat(result);
			s.delete(0,s.length());
		}
		else {
			result = s.substring(0, pos);
			// Deletes pos+1 characters, which removes the whole delimiter only when pat is one
			// character long: with "xabY" and "ab" the call returns "x" and leaves "bY".
			s.delete(0,pos+1);
		}
		return result;
	}

	/**
	 * Parses s as a decimal int, returning 0 for an empty string. With ignoreSpaces false the
	 * string goes straight to Integer.parseInt, so spaces or other characters throw
	 * NumberFormatException. With ignoreSpaces true every character except digits and minus signs
	 * is discarded first, so " - 4 2 " gives -42 and "abc" gives 0.
	 */
	public static int StdStrToInt(String s, boolean ignoreSpaces) {
		int a;
		if (ignoreSpaces) {
			StringBuilder result = new StringBuilder();
			for (int i = 0; i < s.length(); i++) {
				// && binds tighter than ||, so a '-' is kept only when the collected text is empty
				// or does not start with '-', while digits are always kept. "--5" gives "-5", but
				// "1-2" keeps both parts as "1-2", which parseInt rejects with
				// NumberFormatException.
				if ((s.charAt(i) == '-') && ((result.length() == 0) || (result.charAt(0) != '-')) || 
					(s.charAt(i) == '0') || (s.charAt(i) == '1') || (s.charAt(i) == '2') ||
					(s.charAt(i) == '3') || (s.charAt(i) == '4') || (s.charAt(i) == '5') ||
					(s.charAt(i) == '6') || (s.charAt(i) == '7') || (s.charAt(i) == '8') ||
					(s.charAt(i) == '9')) {
					result.append(s.charAt(i));
				}
			}
			
			if (result.toString().equals("")) {
				return 0;
			}
			else {
				// Values beyond the int range, such as eleven digits, throw NumberFormatException
				// rather than wrapping.
				a = Integer.parseInt(result.toString());
				return a;
			}
		} else {
			if (s.equals("")) {
				return 0;
			}
			else {
				a = Integer.parseInt(s);
				return a;
			}
		}
		
	}
	
	/**
	 * Decodes each unsigned byte to one char through the table below: bytes 0, 1 and 9 keep their
	 * control characters, other bytes below 32 become '?', 32 to 126 stay ASCII, and the upper
	 * half maps to the chars written as Unicode escapes or to a space where the table gives none.
	 * toKAZASCII holds the reverse table.
	 */
	public static String fromKAZASCII(byte[] data) {
		StringBuilder sb = new StringBuilder();
		char b;
		for (int i=0;i<data.length;i++) {
			b = (char)(data[i] & 0xFF);
			switch (b) {
				// As in fromDOStoASCII, bytes 0 and 1 stay the control characters 0 and 1.
				case 0: sb.append((char) 0); break;	
				case 1: sb.append((char) 1); break;
				case 2: sb.append('?'); break;
				case 3: sb.append('?'); break;
				case 4: sb.append('?'); break;
				case 5: sb.append('?'); break;
				case 6: sb.append('?'); break;
				case 7: sb.append('?'); break;
				case 8: sb.append('?'); break;
				// Unlike fromDOStoASCII, byte 9 stays a tab here.
				case 9: sb.append('\t'); break;
				case 10: sb.append('?'); break;
				case 11: sb.append('?'); break;
				case 12: sb.append('?'); break;
				case 13: sb.append('?'); break;
				case 14: sb.append('?'); break;
				case 15: sb.append('?'); break;
				case 16: sb.append('?'); break;
				case 17: sb.append('?'); break;
				case 18: sb.append('?'); break;
				case 19: sb.append('?'); break;
				case 20: sb.append('?'); break;
				case 21: sb.append('?'); break;
				case 22: sb.append('?'); break;
				case 23: sb.append('?'); break;
				case 24: sb.append('?'); break;
				case 25: sb.append('?'); break;
				case 26: sb.append('?'); break;
				case 27: sb.append('?'); break;
				case 28: sb.append('?'); break;
				case 29: sb.append('?'); break;
				case 30: sb.append('?'); break;
				case 31: sb.append('?'); break;
				case 32: sb.append(' '); break;
				case 33: sb.append('!'); break;
				case 34: sb.append('\"'); break;
				case 35: sb.append('#'); break;
				case 36: sb.append('$'); break;
				case 37: sb.append('%'); break;
				case 38: sb.append('&'); break;
				case 39: sb.append('\''); break;
				case 40: sb.append('('); break;
				case 41: sb.append(')'); break;
				case 42: sb.append('*'); break;
				case 43: sb.append('+'); break;
				case 44: sb.append(','); break;
				case 45: sb.append('-'); break;
				case 46: sb.append('.'); break;
				case 47: sb.append('/'); break;
				case 48: sb.append('0'); break;
				case 49: sb.append('1'); break;
				case 50: sb.append('2'); break;
				case 51: sb.append('3'); break;
				case 52: sb.append('4'); break;
				case 53: sb.append('5'); break;
				case 54: sb.append('6'); break;
				case 55: sb.append('7'); break;
				case 56: sb.append('8'); break;
				case 57: sb.append('9'); break;
				case 58: sb.append(':'); break;
				case 59: sb.append(';'); break;
				case 60: sb.append('<'); break;
				case 61: sb.append('='); break;
				case 62: sb.append('>'); break;
				case 63: sb.append('?'); break;
				case 64: sb.append('@'); break;
				case 65: sb.append('A'); break;
				case 66: sb.append('B'); break;
				case 67: sb.append('C'); break;
				case 68: sb.append('D'); break;
				case 69: sb.append('E'); break;
				case 70: sb.append('F'); break;
				case 71: sb.append('G'); break;
				case 72: sb.append('H'); break;
				case 73: sb.append('I'); break;
				case 74: sb.append('J'); break;
				case 75: sb.append('K'); break;
				case 76: sb.append('L'); break;
				case 77: sb.append('M'); break;
				case 78: sb.append('N'); break;
				case 79: sb.append('O'); break;
				case 80: sb.append('P'); break;
				case 81: sb.append('Q'); break;
				case 82: sb.append('R'); break;
				case 83: sb.append('S'); break;
				case 84: sb.append('T'); break;
				case 85: sb.append('U'); break;
				case 86: sb.append('V'); break;
				case 87: sb.append('W'); break;
				case 88: sb.append('X'); break;
				case 89: sb.append('Y'); break;
				case 90: sb.append('Z'); break;
				case 91: sb.append('['); break;
				case 92: sb.append('\\'); break;
				case 93: sb.append(']'); break;
				case 94: sb.append('^'); break;
				case 95: sb.append('_'); break;
				case 96: sb.append('`'); break;
				case 97: sb.append('a'); break;
				case 98: sb.append('b'); break;
				case 99: sb.append('c'); break;
				case 100: sb.append('d'); break;
				case 101: sb.append('e'); break;
				case 102: sb.append('f'); break;
				case 103: sb.append('g'); break;
				case 104: sb.append('h'); break;
				case 105: sb.append('i'); break;
				case 106: sb.append('j'); break;
				case 107: sb.append('k'); break;
				case 108: sb.append('l'); break;
				case 109: sb.append('m'); break;
				case 110: sb.append('n'); break;
				case 111: sb.append('o'); break;
				case 112: sb.append('p'); break;
				case 113: sb.append('q'); break;
				case 114: sb.append('r'); break;
				case 115: sb.append('s'); break;
				case 116: sb.append('t'); break;
				case 117: sb.append('u'); break;
				case 118: sb.append('v'); break;
				case 119: sb.append('w'); break;
				case 120: sb.append('x'); break;
				case 121: sb.append('y'); break;
				case 122: sb.append('z'); break;
				case 123: sb.append('{'); break;
				case 124: sb.append('|'); break;
				case 125: sb.append('}'); break;
				case 126: sb.append('~'); break;
				// Byte 127 maps to U+00D7, and toKAZASCII writes U+00D7 back as 0x7F.
				case 127: sb.append('\u00D7'); break;
				// Unmapped upper bytes decode to spaces, which toKAZASCII writes back as 0x20, so
				// those bytes do not survive a round trip.
				case 128: sb.append(' '); break;
				case 129: sb.append('\u0492'); break;
				case 130: sb.append(' '); break;
				case 131: sb.append('\u0493'); break;
				case 132: sb.append(' '); break;
				case 133: sb.append(' '); break;
				case 134: sb.append(' '); break;
				case 135: sb.append(' '); break;
				case 136: sb.append(' '); break;
				case 137: sb.append('\u2116'); break;
				case 138: sb.append('\u04D8'); break;
				case 139: sb.append(' '); break;
				case 140: sb.append('\u04A2'); break;
				case 141: sb.append('\u049A'); break;
				case 142: sb.append('\u04BA'); break;
				case 143: sb.append(' '); break;
				case 144: sb.append(' '); break;
				case 145: sb.append(' '); break;
				case 146: sb.append(' '); break;
				case 147: sb.append(' '); break;
				case 148: sb.append(' '); break;
				case 149: sb.append(' '); break;
				case 150: sb.append(' '); break;
				case 151: sb.append(' '); break;
				case 152: sb.append(' '); break;
				case 153: sb.append(' '); break;
				case 154: sb.append('\u04D9'); break;
				case 155: sb.append(' '); break;
				case 156: sb.append('\u04A3'); break;
				case 157: sb.append('\u049B'); break;
				case 158: sb.append('\u04BB'); break;
				case 159: sb.append(' '); break;
				case 160: sb.append(' '); break;
				case 161: sb.append('\u04B0'); break;
				case 162: sb.append('\u04B1'); break;
				case 163: sb.append(' '); break;
				case 164: sb.append(' '); break;
				case 165: sb.append(' '); break;
				case 166: sb.append(' '); break;
				case 167: sb.append(' '); break;
				case 168: sb.append('\u0401'); break;
				case 169: sb.append(' '); break;
				case 170: sb.append('\u04E8'); break;
				case 171: sb.append(' '); break;
				case 172: sb.append(' '); break;
				case 173: sb.append(' '); break;
				case 174: sb.append(' '); break;
				case 175: sb.append('\u04AE'); break;
				case 176: sb.append(' '); break;
				case 177: sb.append(' '); break;
				case 178: sb.append('\u0406'); break;
				case 179: sb.append('\u0456'); break;
				case 180: sb.append(' '); break;
				case 181: sb.append(' '); break;
				case 182: sb.append(' '); break;
				case 183: sb.append(' '); break;
				case 184: sb.append('\u0451'); break;
				case 185: sb.append(' '); break;
				case 186: sb.append('\u04E9'); break;
				case 187: sb.append(' '); break;
				case 188: sb.append(' '); break;
				case 189: sb.append(' '); break;
				case 190: sb.append(' '); break;
				case 191: sb.append('\u04AF'); break;
				// Bytes 192 to 255 map in order to the 64 consecutive chars U+0410 to U+044F, so
				// byte 0xC0 reads as U+0410 and toKAZASCII writes U+0410 back as 0xC0.
				case 192: sb.append('\u0410'); break;
				case 193: sb.append('\u0411'); break;
				case 194: sb.append('\u0412'); break;
				case 195: sb.append('\u0413'); break;
				case 196: sb.append('\u0414'); break;
				case 197: sb.append('\u0415'); break;
				case 198: sb.append('\u0416'); break;
				case 199: sb.append('\u0417'); break;
				case 200: sb.append('\u0418'); break;
				case 201: sb.append('\u0419'); break;
				case 202: sb.append('\u041A'); break;
				case 203: sb.append('\u041B'); break;
				case 204: sb.append('\u041C'); break;
				case 205: sb.append('\u041D'); break;
				case 206: sb.append('\u041E'); break;
				case 207: sb.append('\u041F'); break;
				case 208: sb.append('\u0420'); break;
				case 209: sb.append('\u0421'); break;
				case 210: sb.append('\u0422'); break;
				case 211: sb.append('\u0423'); break;
				case 212: sb.append('\u0424'); break;
				case 213: sb.append('\u0425'); break;
				case 214: sb.append('\u0426'); break;
				case 215: sb.append('\u0427'); break;
				case 216: sb.append('\u0428'); break;
				case 217: sb.append('\u0429'); break;
				case 218: sb.append('\u042A'); break;
				case 219: sb.append('\u042B'); break;
				case 220: sb.append('\u042C'); break;
				case 221: sb.append('\u042D'); break;
				case 222: sb.append('\u042E'); break;
				case 223: sb.append('\u042F'); break;
				case 224: sb.append('\u0430'); break;
				case 225: sb.append('\u0431'); break;
				case 226: sb.append('\u0432'); break;
				case 227: sb.append('\u0433'); break;
				case 228: sb.append('\u0434'); break;
				case 229: sb.append('\u0435'); break;
				case 230: sb.append('\u0436'); break;
				case 231: sb.append('\u0437'); break;
				case 232: sb.append('\u0438'); break;
				case 233: sb.append('\u0439'); break;
				case 234: sb.append('\u043A'); break;
				case 235: sb.append('\u043B'); break;
				case 236: sb.append('\u043C'); break;
				case 237: sb.append('\u043D'); break;
				case 238: sb.append('\u043E'); break;
				case 239: sb.append('\u043F'); break;
				case 240: sb.append('\u0440'); break;
				case 241: sb.append('\u0441'); break;
				case 242: sb.append('\u0442'); break;
				case 243: sb.append('\u0443'); break;
				case 244: sb.append('\u0444'); break;
				case 245: sb.append('\u0445'); break;
				case 246: sb.append('\u0446'); break;
				case 247: sb.append('\u0447'); break;
				case 248: sb.append('\u0448'); break;
				case 249: sb.append('\u0449'); break;
				case 250: sb.append('\u044A'); break;
				case 251: sb.append('\u044B'); break;
				case 252: sb.append('\u044C'); break;
				case 253: sb.append('\u044D'); break;
				case 254: sb.append('\u044E'); break;
				case 255: sb.append('\u044F'); break;
				default: sb.append('?');
			}
		}
		return sb.toString();
	}
	
	
	/**
	 * Encodes each char as one byte, the array being as long as the string. Chars 0 to 126 are
	 * copied unchanged, control chars included, the chars given as casts from hex map to their
	 * high bytes, and every other char becomes a space (0x20) rather than the '?' that
	 * fromASCIItoDOS uses.
	 */
	public static byte[] toKAZASCII(String input) {
		byte[] result = new byte[input.length()];
		char b;
		for (int i=0;i<input.length();i++) {
			b = input.charAt(i);
			switch (b) {
				case 0: result[i] = 0;  break;	
				case 1: result[i] = 1;  break;
				// Control chars pass through, but fromKAZASCII turns bytes 2 to 31 other than 9
				// into '?', so a newline written here reads back as '?'.
				case 2: result[i] = 2;  break;
				case 3: result[i] = 3;  break;
				case 4: result[i] = 4;  break;
				case 5: result[i] = 5;  break;
				case 6: result[i] = 6;  break;
				case 7: result[i] = 7;  break;
				case 8: result[i] = 8;  break;
				case 9: result[i] = 9;  break;
				case 10: result[i] = 10;  break;
				case 11: result[i] = 11;  break;
				case 12: result[i] = 12;  break;
				case 13: result[i] = 13;  break;
				case 14: result[i] = 14;  break;
				case 15: result[i] = 15;  break;
				case 16: result[i] = 16;  break;
				case 17: result[i] = 17;  break;
				case 18: result[i] = 18;  break;
				case 19: result[i] = 19;  break;
				case 20: result[i] = 20;  break;
				case 21: result[i] = 21;  break;
				case 22: result[i] = 22;  break;
				case 23: result[i] = 23;  break;
				case 24: result[i] = 24;  break;
				case 25: result[i] = 25;  break;
				case 26: result[i] = 26;  break;
				case 27: result[i] = 27;  break;
				case 28: result[i] = 28;  break;
				case 29: result[i] = 29;  break;
				case 30: result[i] = 30;  break;
				case 31: result[i] = 31;  break;
				case 32: result[i] = 32;  break;
				case 33: result[i] = 33;  break;
				case 34: result[i] = 34;  break;
				case 35: result[i] = 35;  break;
				case 36: result[i] = 36;  break;
				case 37: result[i] = 37;  break;
				case 38: result[i] = 38;  break;
				case 39: result[i] = '\''; break;
				case 40: result[i] = '('; break;
				case 41: result[i] = ')'; break;
				case 42: result[i] = '*'; break;
				case 43: result[i] = '+'; break;
				case 44: result[i] = ','; break;
				case 45: result[i] = '-'; break;
				case 46: result[i] = '.'; break;
				case 47: result[i] = '/'; break;
				case 48: result[i] = '0'; break;
				case 49: result[i] = '1'; break;
				case 50: result[i] = '2'; break;
				case 51: result[i] = '3'; break;
				case 52: result[i] = '4'; break;
				case 53: result[i] = '5'; break;
				case 54: result[i] = '6'; break;
				case 55: result[i] = '7'; break;
				case 56: result[i] = '8'; break;
				case 57: result[i] = '9'; break;
				case 58: result[i] = ':'; break;
				case 59: result[i] = ';'; break;	
				case 60: result[i] = '<'; break;
				case 61: result[i] = '='; break;
				case 62: result[i] = '>'; break;
				case 63: result[i] = '?'; break;
				case 64: result[i] = '@'; break;
				case 65: result[i] = 'A'; break;
				case 66: result[i] = 'B'; break;
				case 67: result[i] = 'C'; break;
				case 68: result[i] = 'D'; break;
				case 69: result[i] = 'E'; break;
				case 70: result[i] = 'F'; break;
				case 71: result[i] = 'G'; break;
				case 72: result[i] = 'H'; break;
				case 73: result[i] = 'I'; break;
				case 74: result[i] = 'J'; break;
				case 75: result[i] = 'K'; break;
				case 76: result[i] = 'L'; break;
				case 77: result[i] = 'M'; break;
				case 78: result[i] = 'N'; break;
				case 79: result[i] = 'O'; break;
				case 80: result[i] = 'P'; break;
				case 81: result[i] = 'Q'; break;
				case 82: result[i] = 'R'; break;
				case 83: result[i] = 'S'; break;
				case 84: result[i] = 'T'; break;
				case 85: result[i] = 'U'; break;
				case 86: result[i] = 'V'; break;
				case 87: result[i] = 'W'; break;
				case 88: result[i] = 'X'; break;
				case 89: result[i] = 'Y'; break;
				case 90: result[i] = 'Z'; break;
				case 91: result[i] = '['; break;
				case 92: result[i] = '\\'; break;
				case 93: result[i] = ']'; break;
				case 94: result[i] = '^'; break;
				case 95: result[i] = '_'; break;
				case 96: result[i] = '`'; break;
				case 97: result[i] = 'a'; break;
				case 98: result[i] = 'b'; break;
				case 99: result[i] = 'c'; break;
				case 100: result[i] = 'd'; break;
				case 101: result[i] = 'e'; break;
				case 102: result[i] = 'f'; break;
				case 103: result[i] = 'g'; break;
				case 104: result[i] = 'h'; break;
				case 105: result[i] = 'i'; break;
				case 106: result[i] = 'j'; break;
				case 107: result[i] = 'k'; break;
				case 108: result[i] = 'l'; break;
				case 109: result[i] = 'm'; break;
				case 110: result[i] = 'n'; break;
				case 111: result[i] = 'o'; break;
				case 112: result[i] = 'p'; break;
				case 113: result[i] = 'q'; break;
				case 114: result[i] = 'r'; break;
				case 115: result[i] = 's'; break;
				case 116: result[i] = 't'; break;
				case 117: result[i] = 'u'; break;
				case 118: result[i] = 'v'; break;
				case 119: result[i] = 'w'; break;
				case 120: result[i] = 'x'; break;
				case 121: result[i] = 'y'; break;
				case 122: result[i] = 'z'; break;
				case 123: result[i] = '{'; break;
				case 124: result[i] = '|'; break;
				case 125: result[i] = '}'; break;
				case 126: result[i] = '~'; break;
				// The cases below reverse the upper half of fromKAZASCII: each char appears there
				// against the byte it is written as here, e.g. U+049A is decoded from 0x8D and
				// written back as 0x8D.
				case (char)0x49A: result[i] = (byte)0x8D; break;
				case (char)0x49B: result[i] = (byte)0x9D; break;
				case (char)0x4AE: result[i] = (byte)0xAF; break;
				case (char)0x4A2: result[i] = (byte)0x8C; break;
				case (char)0x4B0: result[i] = (byte)0xA1; break;
				case (char)0x4B1: result[i] = (byte)0xA2; break;
				case (char)0x4BA: result[i] = (byte)0x8E; break;
				case (char)0x4BB: result[i] = (byte)0x9E; break;
				case (char)0x4A3: result[i] = (byte)0x9C; break;
				case (char)0x401: result[i] = (byte)0xA8; break;
				case (char)0x451: result[i] = (byte)0xB8; break;
				case (char)0x492: result[i] = (byte)0x81; break;
				case (char)0x493: result[i] = (byte)0x83; break;
				// U+041F sits apart from the run below but follows the same rule, char U+0410 + k
				// going to byte 0xC0 + k, here with k = 15.
				case (char)0x41F: result[i] = (byte)0xCF; break;
				case (char)0x4E8: result[i] = (byte)0xAA; break;
				case (char)0x4AF: result[i] = (byte)0xBF; break;
				case (char)0x4D8: result[i] = (byte)0x8A; break;
				case (char)0x4D9: result[i] = (byte)0x9A; break;
				case (char)0x4E9: result[i] = (byte)0xBA; break;
				case (char)0x456: result[i] = (byte)0xB3; break;
				case (char)0x406: result[i] = (byte)0xB2; break;
				case (char)0x2116: result[i] = (byte)0x89; break;
				case (char)0x410: result[i] = (byte)0xC0; break;
				case (char)0x411: result[i] = (byte)0xC1; break;
				case (char)0x412: result[i] = (byte)0xC2; break;
				case (char)0x413: result[i] = (byte)0xC3; break;
				case (char)0x414: result[i] = (byte)0xC4; break;
				case (char)0x415: result[i] = (byte)0xC5; break;
				case (char)0x416: result[i] = (byte)0xC6; break;
				case (char)0x417: result[i] = (byte)0xC7; break;
				case (char)0x418: result[i] = (byte)0xC8; break;
				case (char)0x419: result[i] = (byte)0xC9; break;
				case (char)0x41A: result[i] = (byte)0xCA; break;
				case (char)0x41B: result[i] = (byte)0xCB; break;
				case (char)0x41C: result[i] = (byte)0xCC; break;
				case (char)0x41D: result[i] = (byte)0xCD; break;
				case (char)0x41E: result[i] = (byte)0xCE; break;
				case (char)0x420: result[i] = (byte)0xD0; break;
				case (char)0x421: result[i] = (byte)0xD1; break;
				case (char)0x422: result[i] = (byte)0xD2; break;
				case (char)0x423: result[i] = (byte)0xD3; break;
				case (char)0x424: result[i] = (byte)0xD4; break;
				case (char)0x425: result[i] = (byte)0xD5; break;
				case (char)0x426: result[i] = (byte)0xD6; break;
				case (char)0x427: result[i] = (byte)0xD7; break;
				case (char)0x428: result[i] = (byte)0xD8; break;
				case (char)0x429: result[i] = (byte)0xD9; break;
				case (char)0x42A: result[i] = (byte)0xDA; break;
				case (char)0x42B: result[i] = (byte)0xDB; break;
				case (char)0x42C: result[i] = (byte)0xDC; break;
				case (char)0x42D: result[i] = (byte)0xDD; break;
				case (char)0x42E: result[i] = (byte)0xDE; break;
				case (char)0x42F: result[i] = (byte)0xDF; break;
				case (char)0x430: result[i] = (byte)0xE0; break;
				case (char)0x431: result[i] = (byte)0xE1; break;
				case (char)0x432: result[i] = (byte)0xE2; break;
				case (char)0x433: result[i] = (byte)0xE3; break;
				case (char)0x434: result[i] = (byte)0xE4; break;
				case (char)0x435: result[i] = (byte)0xE5; break;
				case (char)0x436: result[i] = (byte)0xE6; break;
				case (char)0x437: result[i] = (byte)0xE7; break;
				case (char)0x438: result[i] = (byte)0xE8; break;
				case (char)0x439: result[i] = (byte)0xE9; break;
				case (char)0x43A: result[i] = (byte)0xEA; break;
				case (char)0x43B: result[i] = (byte)0xEB; break;
				case (char)0x43C: result[i] = (byte)0xEC; break;
				case (char)0x43D: result[i] = (byte)0xED; break;
				case (char)0x43E: result[i] = (byte)0xEE; break;
				case (char)0x43F: result[i] = (byte)0xEF; break;
				case (char)0x440: result[i] = (byte)0xF0; break;
				case (char)0x441: result[i] = (byte)0xF1; break;
				case (char)0x442: result[i] = (byte)0xF2; break;
				case (char)0x443: result[i] = (byte)0xF3; break;
				case (char)0x444: result[i] = (byte)0xF4; break;
				case (char)0x445: result[i] = (byte)0xF5; break;
				case (char)0x446: result[i] = (byte)0xF6; break;
				case (char)0x447: result[i] = (byte)0xF7; break;
				case (char)0x448: result[i] = (byte)0xF8; break;
				case (char)0x449: result[i] = (byte)0xF9; break;
				case (char)0x44A: result[i] = (byte)0xFA; break;
				case (char)0x44B: result[i] = (byte)0xFB; break;
				case (char)0x44C: result[i] = (byte)0xFC; break;
				case (char)0x44D: result[i] = (byte)0xFD; break;
				case (char)0x44E: result[i] = (byte)0xFE; break;
				case (char)0x44F: result[i] = (byte)0xFF; break;
				case (char)0xD7: result[i] = (byte)0x7F; break;
				// Chars with no entry become spaces, so unknown text is blanked rather than
				// marked.
				default: result[i] = 0x20;
			}
		}
		return result;
	}	

	/**
	 * Tests bit index of n counting from the least significant bit, unlike getBit's
	 * most-significant-first order for byte arrays. Example: n 5 (binary 101) and index 2 give
	 * mask 4 and true; index 1 gives false. Java uses only the low five bits of the shift count,
	 * so index 32 tests bit 0 again.
	 */
	public static boolean getBitVal(int n, int index) {
	// Use a bit mask to isolate the desired bit.
		int mask = 1 << index;
		// Index 31 gives a negative mask, which still works because the test is equality with the
		// mask, not a comparison with zero.
		return ((n & mask) == mask);
	}
	
	/**
	 * Converts one hexadecimal digit character, either case, to 0 to 15; 'b' and 'B' both give 11.
	 * The parameter is an int, so a char argument widens without a cast.
	 */
	static public int hexCharToInt(int a) {
		if (a >= '0' && a <= '9') {
			return a - '0';
		} else if (a >= 'A' && a <= 'F') {
			return a - 'A' + 10;
		} else if (a >= 'a' && a <= 'f') {
			return a - 'a' + 10;
		} else {
			// Any non-hex character gives 0, the same as '0', so invalid input is not reported.
			return 0;
		}
	}
	
}
