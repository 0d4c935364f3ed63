/*
 * Checks the binary messages the program sends to the game server. Emu's server thread turns each
 * frame into a command int and a byte body, and the tests decode the body with DataInputStream in
 * the order the fields were written. send wraps script lines in a sub named go behind a link whose
 * op is 's:go'. press shows the form, clears earlier frames, presses FIRE and checks the command
 * before returning the body.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import xmlui.Emu;
import xmlui.XForm;

public class NetTest {

    /** Runs the script lines from a form's action and returns the body of the next frame that arrives. */
    static DataInputStream send(String lines, int expectedCommand) throws Exception {
        return press("<s>sub go\n" + lines + "\nend</s><a op='s:go'>go</a>", expectedCommand);
    }

    /** Shows a form of these elements, presses its first action and returns the next frame's body. */
    static DataInputStream press(String elements, int expectedCommand) throws Exception {
        Emu.show("<form>" + elements + "</form>");
        // Drops frames left by earlier tests, so the next frame is the one this press causes.
        Emu.frames.removeAllElements();
        Emu.action(Canvas.FIRE);
        // nextFrame waits up to two seconds and gives null if nothing arrived, which makes the
        // cast below fail the test.
        Object[] frame = Emu.nextFrame();
        assertEquals(expectedCommand, ((Integer) frame[0]).intValue());
        return new DataInputStream(new ByteArrayInputStream((byte[]) frame[1]));
    }

    @Test
    public void theMainFormsMessageArrivesWithEveryFieldInOrder() throws Exception {
        InputStream is = NetTest.class.getResourceAsStream("/main.xml");
        // available() is taken as the whole resource length, and readFully then fills the array
        // completely.
        byte[] xml = new byte[is.available()];
        new DataInputStream(is).readFully(xml);
        XForm main = Emu.show(new String(xml, "UTF-8"));
        Emu.frames.removeAllElements();
        // Key '1' on this form is expected to send command 0x1A.
        Emu.key('1');
        Object[] frame = Emu.nextFrame();
        assertEquals(0x1A, ((Integer) frame[0]).intValue());
        DataInputStream in = new DataInputStream(new ByteArrayInputStream((byte[]) frame[1]));
        // Fields come back in the order sent: int, byte, short, long, then two readUTF strings,
        // each with a two-byte length prefix.
        assertEquals(5, in.readInt());
        assertEquals(7, in.readByte());
        assertEquals(300, in.readShort());
        assertEquals(9, in.readLong());
        assertEquals("hi", in.readUTF());
        assertEquals("你好", in.readUTF());
        // Zero left means the body holds nothing beyond these fields.
        assertEquals(0, in.available());
        assertEquals("已发送", main.find("msg").getText());
    }

    @Test
    public void unknownTagsAreSkipped() throws Exception {
        // In "2B|x:1|i:3" the first field is the command in hex, 0x2B; the x entry is expected to
        // be skipped and i:3 to become the int 3.
        DataInputStream in = send("sendMsg(\"2B|x:1|i:3\")", 0x2B);
        assertEquals(3, in.readInt());
        assertEquals(0, in.available());
    }

    @Test
    public void anEntryWithoutAColonDropsTheWholeMessage() throws Exception {
        // The entry "oops" has no colon, so the first message must not be sent at all and the next
        // frame is expected to be the 0x2D one.
        DataInputStream in = send("sendMsg(\"2C|i:1|oops\")\nsendMsg(\"2D|i:2\")", 0x2D);
        assertEquals(2, in.readInt());
    }

    @Test
    public void aUiActionAsksTheServerForThatUi() throws Exception {
        // A 'u:' op is expected to send UI_REQUEST with the number after the colon as a short
        // body, here 42.
        assertEquals(42, press("<a op='u:42'>ui</a>", MainCanvas.UI_REQUEST).readShort());
    }
}
