/*
 * Drives the game canvas through the emulator helper Emu. Each test shows a small form whose
 * script calls openAuction or show, presses keys, and then checks the canvas fields, the colors
 * painted and the commands recorded in order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import xmlui.Emu;
import xmlui.XComponent;
import xmlui.XForm;

public class GameTest {

    /** Runs openAuction(args) from a form's script, as a player would, and paints the screen. */
    static MainCanvas auction(String args) throws Exception {
        // The form holds one sub, go, which calls openAuction with args, and one action whose op
        // runs it.
        Emu.show("<form><s>sub go\n openAuction(" + args + ")\nend</s><a op='s:go'>go</a></form>");
        // Clearing the recorded frames first means nextCommand later sees only what this run sent.
        Emu.frames.removeAllElements();
        Emu.action(Canvas.FIRE);
        Emu.frame();
        // After every mode the test expects all forms closed, game state 3 and NPC sub-state 7.
        assertNull(MainCanvas.mc.getFrontForm());
        assertEquals(3, MainCanvas.mc.gameState);
        assertEquals(7, MainCanvas.mc.npcSubState);
        assertTrue(Emu.has(XComponent.COLOR_BACK));
        return MainCanvas.mc;
    }

    static int nextCommand() throws Exception {
        Object[] frame = Emu.nextFrame();
        return frame == null ? -1 : ((Integer) frame[0]).intValue();
    }

    @Test
    public void openAuctionWithoutAModeClosesTheFormsAndShowsTheNpcMenu() throws Exception {
        MainCanvas mc = auction("");
        assertEquals(11, mc.auctionState);
    }

    @Test
    public void modeOneAsksForTheFormulaOnlyOnce() throws Exception {
        MainCanvas mc = auction("1");
        assertEquals(-11, mc.auctionState);
        assertTrue(MainCanvas.auctionDirectSell);
        assertTrue(Emu.has(XComponent.COLOR_UP_BACK));
        // The two commands must arrive in this order.
        assertEquals(0x0E000800, nextCommand());
        assertEquals(0x04000100, nextCommand());
        // On the second run only the later command is expected, since the formula is requested
        // once.
        auction("1");
        assertEquals(0x04000100, nextCommand());
    }

    @Test
    public void modeTwoAsksForTheTypes() throws Exception {
        MainCanvas mc = auction("2");
        assertEquals(-3, mc.auctionState);
        assertEquals(17, mc.typeID);
        assertTrue(Emu.has(XComponent.COLOR_UP_BACK));
        assertEquals(0x0E000200, nextCommand());
    }

    @Test
    public void tabPagesSwitchBothWaysAndWrap() throws Exception {
        // plain has no dtl, so only t1, t2 and t3 are tabs.
        XForm f = Emu.show("<form><s>sub tabs\n show(\"t1\")\nend</s><a op='s:tabs'>tabs</a>"
                + "<form nm='plain'/><form nm='t1' dtl='1'/><form nm='t2' dtl='1'/><form nm='t3' dtl='1'/></form>");
        Emu.action(Canvas.FIRE);
        MainCanvas mc = MainCanvas.mc;
        assertEquals(0, mc.getNowt());
        assertEquals(3, mc.getTiTotal());
        Emu.frame();
        // LEFT from the first tab wraps to the last: (0 + 2) % 3 = 2.
        Emu.action(Canvas.LEFT);
        assertSame(f.getHideForm("t3"), f.getFrontForm());
        assertEquals(2, mc.getNowt());
        Emu.frame();
        Emu.action(Canvas.RIGHT);
        assertSame(f.getHideForm("t1"), f.getFrontForm());
        Emu.frame();
        // A tap near the top right advances one tab, from t1 to t2.
        Emu.run(new Runnable() {
            public void run() {
                MainCanvas.mc.pointerPressed(MainCanvas.screenW - 10, 5);
            }
        });
        assertSame(f.getHideForm("t2"), f.getFrontForm());
    }
}
