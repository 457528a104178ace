package cn.com.pelrara.library.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base64辅助类
 */
public class Base64Utils
{
    private static final char[] alphabet =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /**
     * Translates the specified byte array into Base64 string.
     *
     * @param buf the byte array (not null)
     * @return the translated Base64 string (not null)
     * @throws NullPointerException if buf is null
     */
    public static String encode(final byte[] buf)
    {
        int size = buf.length;
        // Every 3 input bytes become 4 chars, rounded up. For example, 5 bytes give 8 chars and
        // empty input gives "".
        final char[] ar = new char[((size + 2) / 3) * 4];
        int i = 0;
        int a = 0;
        while (i < size)
        {
            // Pad missing trailing bytes with 0
            byte b0 = buf[i++];
            byte b1 = (i < size) ? buf[i++] : 0;
            byte b2 = (i < size) ? buf[i++] : 0;

            int mask = 0x3F;
            ar[a++] = alphabet[(b0 >> 2) & mask];
            // Masking b1 with 0xFF stops a negative byte from sign-extending into the high bits.
            // Sign bits from b0 are cut off by the 6-bit mask.
            ar[a++] = alphabet[((b0 << 4) | ((b1 & 0xFF) >> 4)) & mask];
            ar[a++] = alphabet[((b1 << 2) | ((b2 & 0xFF) >> 6)) & mask];
            ar[a++] = alphabet[b2 & mask];
        }
        // The fall-through is deliberate. One leftover byte overwrites the last two chars with '='
        // ("xx=="), and two leftover bytes overwrite one ("xxx=").
        switch (size % 3)
        {
            case 1:
                ar[--a] = '=';
            case 2:
                ar[--a] = '=';
        }
        return new String(ar);
    }

    /**
     * Maps an alphabet char back to 0..63. '=' maps to 0 so padded groups decode without a special
     * case. Any other char throws.
     */
    private static int decodeChar(char c) {
        if(c >= 65 && c <= 90) {
            return c - 65;
        } else if(c >= 97 && c <= 122) {
            return c - 97 + 26;
        } else if(c >= 48 && c <= 57) {
            return c - 48 + 26 + 26;
        } else {
            switch(c) {
                case '+':
                    return 62;
                case '/':
                    return 63;
                case '=':
                    return 0;
                default:
                    throw new RuntimeException("unexpected code: " + c);
            }
        }
    }

    /**
     * Decodes the BASE64-encoded String, and returns the result's byte array.
     * An unexpected character results in a RuntimeException.
     * @param s a String encoded to BASE64
     * @return a decoded byte array
     */
    public static byte[] decode(String s) {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            decodeTo(s, bos);
        }
        catch (IOException e) {
            throw new RuntimeException();
        }

        byte[] decodedBytes = bos.toByteArray();

        try {
            bos.close();
        }
        catch (IOException ex) {
            System.err.println("Error while decoding BASE64: " + ex.toString());
        }

        return decodedBytes;
    }

    /**
     * Decodes the BASE64-encoded string group by group (four characters each)
     * and writes the resulting bytes to the given stream.
     * @param s a BASE64-encoded String to decode
     * @param out the stream receiving the decoded bytes
     * @throws java.io.IOException if I/O fails
     */
    private static void decodeTo (String s, OutputStream out) throws IOException {

        int length = s.length();
        int i = 0;
        while (true) {
            // skip whitespace and control characters between groups
            if (i < length && s.charAt(i) <= ' ') {
                i++;
                continue;
            }
            if (i == length) {
                return;
            }
            // Packs four 6-bit values into one 24-bit number, which is then split into up to three
            // bytes.
            int accum = (decodeChar(s.charAt(i)) << 18) + (decodeChar(s.charAt(i + 1)) << 12);
            int third = i + 2;
            accum = accum + (decodeChar(s.charAt(third)) << 6);
            int fourth = i + 3;
            accum = accum + decodeChar(s.charAt(fourth));
            out.write((accum >> 16) & 0xff);
            // A '=' in the third slot means the group held one byte and one in the fourth means
            // two. Decoding stops at the first padded group and ignores anything after it.
            if (s.charAt(third) == '=') {
                return;
            }
            out.write((accum >> 8) & 0xff);
            if (s.charAt(fourth) == '=') {
                break;
            }
            out.write(accum & 0xff);
            i += 4;
        }
    }
}
