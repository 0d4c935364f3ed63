/*
 * Checks the form actions that fetch pages over HTTP, against a local web server started once over
 * a temporary folder holding three files. Each test shows a one-action form through Emu and
 * presses it with FIRE. It then checks which form ended up in front of the shown form and what the
 * program printed meanwhile. The posting test also changes an input on the fetched page and moves
 * focus with two RIGHT presses before FIRE, so it depends on the page's focus order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import xmlui.Emu;
import xmlui.XCanvas;
import xmlui.XForm;

public class HttpTest {
    static String site;

    /**
     * Writes text as UTF-8 bytes into a file of that name inside folder, replacing any earlier
     * content.
     */
    static void write(File folder, String name, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(folder, name));
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    @BeforeClass
    public static void startWebServer() throws Exception {
        // createTempFile reserves a unique name; deleting that file and making a directory under
        // the same name gives a fresh empty folder.
        File folder = File.createTempFile("site", "");
        folder.delete();
        folder.mkdir();
        // Port 0 lets the server bind any free port, and the port actually bound is read back from
        // its address.
        site = "http://localhost:" + WebServer.start(0, folder).getAddress().getPort();
        // The page's post link embeds site, so it can only be written after site is known; its
        // 'p:' op targets posted.xml on the same server.
        write(folder, "page.xml", "<form nm='page' w='120' h='80'><i nm='user'>guest</i><i nm='pass'>x</i>"
                + "<a nm='post' op='p:" + site + "/posted.xml'>post</a></form>");
        write(folder, "posted.xml", "<form nm='posted' w='100' h='60'/>");
        // Served text that is not a form, for the case where a fetch succeeds but yields nothing
        // to show.
        write(folder, "plain.txt", "no form here");
    }

    /** Shows a form whose only action is op, presses it and returns what was printed meanwhile. */
    static String press(final String op) throws Exception {
        Emu.show("<form><a op='" + op + "'>go</a></form>");
        return Emu.console(new Runnable() {
            public void run() {
                Emu.action(Canvas.FIRE);
                // Paints one frame while output is still being captured.
                Emu.frame();
            }
        });
    }

    @Test
    public void aPageOpensInFrontAndBackReturns() throws Exception {
        press("h:" + site + "/page.xml");
        // The form Emu showed stays the canvas's front form; a fetched page opens as that form's
        // own front form.
        XForm f = Emu.canvas.getFrontForm();
        assertEquals("page", f.getFrontForm().getName());
        // A frame is painted with the page in front before the right soft key is pressed to close
        // it.
        Emu.frame();
        Emu.key(XCanvas.KEY_SOFTKEY2);
        assertNull(f.getFrontForm());
        assertSame(f, Emu.canvas.getFrontForm());
    }

    @Test
    public void postingSendsEachInputsNameAndValue() throws Exception {
        press("h:" + site + "/page.xml");
        XForm page = Emu.canvas.getFrontForm().getFrontForm();
        // Replaces "guest" before posting, so the body must carry the edited value rather than the
        // one in the XML.
        page.find("user").setText("typed");
        String printed = Emu.console(new Runnable() {
            public void run() {
                Emu.action(Canvas.RIGHT);
                Emu.action(Canvas.RIGHT);
                Emu.action(Canvas.FIRE);
            }
        });
        // Expects each input's name=value in document order, joined by '&', after the path of the
        // 'p:' target.
        assertTrue(printed, printed.indexOf("POST /posted.xml user=typed&pass=x") >= 0);
        assertEquals("posted", page.getFrontForm().getName());
    }

    @Test
    public void noPageOrNoFormLeavesTheScreenAsItWas() throws Exception {
        // Covers both a missing file and a file that is not a form, with the output of both
        // presses concatenated.
        String printed = press("h:" + site + "/missing.xml") + press("h:" + site + "/plain.txt");
        // Neither press opened anything in front of the shown form.
        assertNull(Emu.canvas.getFrontForm().getFrontForm());
        assertTrue(printed, printed.indexOf("GET /missing.xml") >= 0 && printed.indexOf("GET /plain.txt") >= 0);
    }
}
