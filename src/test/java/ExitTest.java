import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

import xmlui.Emu;
import xmlui.XCanvas;

public class ExitTest {

    /** The emulator goes back to its launcher once the MIDlet has ended. */
    @Test
    public void backOnTheMainFormEndsTheMidlet() throws Exception {
        Emu.start();
        assertSame(Emu.canvas.midlet, MIDletBridge.getCurrentMIDlet());
        Emu.key(XCanvas.KEY_SOFTKEY2);
        Thread.sleep(500);
        assertNotSame(Emu.canvas.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
