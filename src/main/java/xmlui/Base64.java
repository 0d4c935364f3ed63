/*
 * Decodes Base64 by collecting 6 bits for each alphabet character and emitting a byte whenever 8
 * or more are held. Characters outside the alphabet are skipped, and leftover bits at the end are
 * dropped.
 */
package xmlui;

import java.io.ByteArrayOutputStream;

/** Base64 解码(标准字母表, '=' 补位) */
public class Base64 {
    private static final String ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    public static byte[] decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int buf = 0, bits = 0;
        for (int i = 0; i < s.length(); i++) {
            int v = ALPHABET.indexOf(s.charAt(i));
            // '=' 补位和空白不带数据
            if (v < 0) {
                continue;
            }
            buf = (buf << 6) | v;
            bits += 6;
            if (bits >= 8) {
                bits -= 8;
                // Example: 'QQ' holds 12 bits, which gives one byte 0x41 and leaves 4 bits.
                out.write((buf >> bits) & 0xff);
            }
        }
        return out.toByteArray();
    }
}
