/**
 * Byte manipulation utilities.
 */
abstract class Cbytes {

    // Byte[] to int (big-endian).
    public static int byteToInt( byte[] b, int offset) {
        // The masks undo sign extension: byte 0xFF promotes to -1, and masking keeps only its own
        // 8 bits.
        int part0 = ( b[offset] << 24) & 0xff000000;
        int part1 = ( b[offset + 1] << 16) & 0xff0000;
        int part2 = ( b[offset + 2] << 8) & 0xff00;
        int part3 = ( b[offset + 3]) & 0xff;
        return part0 | part1 | part2 | part3;
    }

    // int to Byte[] (big-endian).
    public static void intToByte( int value, byte[] buf, int offset) {
        buf[offset] = (byte)((value >>> 24) & 0xff);
        buf[offset + 1] = (byte)((value >>> 16) & 0xff);
        buf[offset + 2] = (byte)((value >>> 8) & 0xff);
        buf[offset + 3] = (byte)(value & 0xff);
    }

    // Byte[] to unsigned short value (big-endian).
    public static int byteToShort( byte[] b, int offset) {
        // Result is 0…65535, returned as an int.
        int part0 = ( b[offset] << 8) & 0xff00;
        int part1 = ( b[offset + 1]) & 0xff;
        return part0 | part1;
    }

    // Short to Byte[] (big-endian).
    public static void shortToByte( short value, byte[] buf, int offset) {
        buf[offset] = (byte)((value >>> 8) & 0xff);
        buf[offset + 1] = (byte)(value & 0xff);
    }

    // Byte (-128...127) to short (0...255).
    public static short charToShort( byte value) {
        // Example: -1 becomes 255.
        short result = (short)value;
        if( result < 0) result += 256;
        return result;
    }

    // short (0...255) to Byte (-128...127).
    public static byte shortToChar( short value) {
        return (byte)(value & 0xff);
    }

    /**
     * Hash a label into a 12-bit value.
     */
    public static short hashlabel( String name) {

        // The padding keeps label[0] and label[1] present for names under two characters.
        String padded = name + "                    ";
        byte[] label = padded.getBytes();
        int cnt = name.length();
        if( cnt < 2) cnt = 2;
        // The length is rounded up to even, so the loop may read one padding space. "abc" goes
        // 3→4→2 and hashes label[2] and label[3].
        cnt = ( cnt + 1) & ~1; // Round up.
        cnt -= 2; // Min=0.

        long hash = (short)( label[0] & 0xff) << 7;
        hash += (short)( label[1] & 0xff);
        // The modulo keeps the hash in 0…4094.
        hash %= 4095;
        for( int i = 2; cnt > 0; cnt--, i++) {
            hash *= 128;
            hash += (short)( label[i] & 0xff);
            hash %= 4095;
        }
        hash &= 0xfff;
        return (short)hash;
    }

    // Get string length of null-terminated string.
    public static int strlen( byte[] str, int offset) {

        int i;
        // Needs a zero byte at or after offset; without one the array index runs past the end.
        for( i = offset; str[i] != 0; i++);
        return i - offset;
    }

    // Replace one string by another in a string.
    public static String strreplace( String in, String target, String replacement) {

        int i = in.indexOf( target);
        // Replaces only the first occurrence. Returns null when target is absent.
        if( i < 0) return null;
        String first = in.substring( 0, i);
        String last = in.substring( i + target.length());
        return first + replacement + last;
    }

    /**
     * Is char a number?
     */
    public static boolean isNumber( byte value) {
        if( value >= '0' && value <= '9') return true;
        return false;
    }
}
