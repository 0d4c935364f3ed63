/*
 * Checks the script interpreter directly and through forms. Recorder is a library registered with
 * an Interpreter that logs each call it receives. The form tests cover the open, run, close and ob
 * attributes, showing hidden forms from scripts, and reporting an unknown sub without stopping the
 * program.
 */
package xmlui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import xmlui.gscript.DataType;
import xmlui.gscript.Int;
import xmlui.gscript.Interpreter;
import xmlui.gscript.Lib;
import xmlui.gscript.Str;

public class ScriptTest {

    /** Logs each call as its id, then its arguments as popped from the back. */
    static class Recorder extends Lib {
        /**
         * Each call appends its method id, a space before each argument (s plus text for a Str, i
         * plus value for an Int), then ';'.
         */
        StringBuffer log = new StringBuffer();

        /**
         * Method ids follow this array's positions: f is 0 and g is 1, as the expected log shows.
         */
        public String[] getMethodNames() {
            return new String[] { "f", "g" };
        }

        public DataType call(Interpreter inp, Vector para, int methodID) {
            log.append(methodID);
            // Arguments are popped from the back, so they are logged in reverse of their written
            // order.
            while (!para.isEmpty()) {
                Object o = Interpreter.vPopBack(para);
                log.append(' ').append(o instanceof Str ? "s" + ((Str) o).getVal() : "i" + ((Int) o).getValAsInt());
            }
            log.append(';');
            return null;
        }
    }

    @Test
    public void argumentsKeepTheirWrittenOrderAndSubsCallSubs() {
        Interpreter inp = new Interpreter();
        Recorder rec = new Recorder();
        inp.register(rec);
        // The string argument holds a comma, colon and pipe yet stays one argument; both g() and
        // bare g are calls.
        inp.loadFromString("sub main\n  f(\"a, b:c|d\", -12)\n  other\nend\n\nsub other\n  g()\n  g\nend\n");
        inp.callSub("main");
        // Trace: f logs 0, then -12 popped before the string; the sub other then logs 1 twice.
        assertEquals("0 i-12 sa, b:c|d;1;1;", rec.log.toString());
    }

    @Test
    public void unknownSubsAndNamesThrowNamingThem() {
        Interpreter inp = new Interpreter();
        // A blank script defines no subs, so any name is unknown.
        inp.loadFromString(" ");
        try {
            inp.callSub("nothing");
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().indexOf("nothing") >= 0);
        }
        // A sub that calls an unregistered function fails, and the message must name that
        // function.
        inp.loadFromString("sub a\n  missing(1)\nend");
        try {
            inp.callSub("a");
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().indexOf("missing") >= 0);
        }
    }

    @Test
    public void openRunsOnTheFirstDrawAndRunOnEveryFrame() throws Exception {
        // Emu.show paints three frames, so the open sub has run once and the run sub has already
        // set its cell before the asserts.
        XForm f = Emu.show("<form open='opened' run='tick'><s>sub opened\n setText(\"o\", \"opened\")\nend\n"
                + "sub tick\n setText(\"t\", \"ran\")\nend</s><tb><tr><td nm='o'>-</td><td nm='t'>-</td></tr></tb></form>");
        assertEquals("opened", f.find("o").getText());
        assertEquals("ran", f.find("t").getText());
        // Resetting the cell and painting one frame shows the run sub fires again on each frame.
        f.find("t").setText("-");
        Emu.frame();
        assertEquals("ran", f.find("t").getText());
    }

    @Test
    public void scriptsShowHiddenFormsAndBackRunsCloseAndOb() throws Exception {
        // Form k has close='closed' and ob='stay:0'; form l has ob='gone'. Each writes into its
        // own cells.
        XForm f = Emu.show("<form><s>sub keep\n show(\"k\")\nend\nsub leave\n show(\"l\")\nend</s>"
                + "<a op='s:keep'>k</a><a op='s:leave'>l</a>"
                + "<form nm='k' w='100' h='60' close='closed' ob='stay:0'><s>sub closed\n setText(\"log\", \"closed\")\nend\n"
                + "sub stay\n setText(\"ob\", \"stayed\")\nend</s><tb><tr><td nm='log'>-</td><td nm='ob'>-</td></tr></tb></form>"
                + "<form nm='l' w='100' h='60' ob='gone'><s>sub gone\n setText(\"ob\", \"gone\")\nend</s><tb><tr><td nm='ob'>-</td></tr></tb></form></form>");
        XForm keep = f.getHideForm("k");
        Emu.action(Canvas.FIRE);
        assertSame(keep, f.getFrontForm());
        Emu.frame();
        // Back on k runs both closed and stay, yet the test expects k to stay in front, tied to
        // the ':0' in its ob value.
        Emu.key(XCanvas.KEY_SOFTKEY2);
        assertEquals("closed", keep.find("log").getText());
        assertEquals("stayed", keep.find("ob").getText());
        assertSame(keep, f.getFrontForm());

        XForm leave = f.getHideForm("l");
        // setFrontForm is called on the event thread, between the emulator's paints.
        Emu.run(new Runnable() {
            public void run() {
                f.setFrontForm(leave);
            }
        });
        Emu.frame();
        // Back on l runs gone and closes it, leaving nothing in front of the shown form.
        Emu.key(XCanvas.KEY_SOFTKEY2);
        assertEquals("gone", leave.find("ob").getText());
        assertEquals(null, f.getFrontForm());
    }

    @Test
    public void anUnknownSubIsReportedAndTheProgramGoesOn() throws Exception {
        final XForm f = Emu.show("<form><a op='s:nosuch'>x</a><a op='s:set'>y</a><s>sub set\n setText(\"out\", \"set\")\nend</s>"
                + "<tb><tr><td nm='out'>-</td></tr></tb></form>");
        // Pressing the link to the missing sub prints a message naming it instead of stopping the
        // program.
        String printed = Emu.console(new Runnable() {
            public void run() {
                Emu.action(Canvas.FIRE);
            }
        });
        assertTrue(printed, printed.indexOf("nosuch") >= 0);
        // Focus moves on to the second link, and its action still runs afterwards.
        Emu.action(Canvas.RIGHT);
        Emu.action(Canvas.FIRE);
        assertEquals("set", f.find("out").getText());
    }
}
