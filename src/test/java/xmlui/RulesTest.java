/*
 * Unit checks of three helpers without the emulator. getFirstCmd returns the text before the first
 * separator and leaves the rest in the buffer, or takes the whole text and empties it when no
 * separator exists. split keeps empty fields, including a trailing one. Base64 decoding accepts
 * padded input.
 */
package xmlui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RulesTest {

    @Test
    public void getFirstCmdTakesTheTextBeforeTheFirstSeparator() {
        // Only the first colon splits, so the colons in the URL stay in the remainder.
        StringBuffer sb = new StringBuffer("h:http://a:1/x");
        assertEquals("h", XAction.getFirstCmd(sb, ':'));
        assertEquals("http://a:1/x", sb.toString());
        sb = new StringBuffer("sub");
        assertEquals("sub", XAction.getFirstCmd(sb, ':'));
        assertEquals("", sb.toString());
    }

    @Test
    public void splitKeepsEveryField() {
        assertArrayEquals(new String[] { "1A", "", "x", "" }, ResManager.split("1A||x|", '|'));
    }

    @Test
    public void decodeReadsPaddedBase64() throws Exception {
        assertEquals("你好", new String(Base64.decode("5L2g5aW9"), "UTF-8"));
        assertEquals("ab", new String(Base64.decode("YWI="), "UTF-8"));
        assertEquals("a", new String(Base64.decode("YQ=="), "UTF-8"));
    }
}
