/*
 * Checks layout, focus movement, scrolling, keys and pointer input of forms shown through Emu. OUT
 * is a shared fragment whose sub hit writes "hit" into the cell named out. Tests see that an
 * action ran by reading that cell, and reset it to "-" before the next check. lines(n) builds tall
 * content for the scrolling tests, and tap sends a pointer press and release on the event thread,
 * then paints a frame.
 */
package xmlui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LayoutTest {
    /**
     * Any action with op 's:hit' marks the out cell, so a test can tell whether it ran without
     * reading the console.
     */
    static final String OUT = "<s>sub hit\n setText(\"out\", \"hit\")\nend</s><tb><tr><td nm='out'>-</td></tr></tb>";

    static String lines(int n) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < n; i++) {
            sb.append("<a nm='l").append(i).append("'>line ").append(i).append("</a><br/>");
        }
        return sb.toString();
    }

    @Test
    public void cellsWrapRowsStackAndItemsFlowUntilBr() throws Exception {
        // Long enough to need several lines in a cell half the screen wide.
        String text = "a long text that cannot fit in half of the screen width";
        XForm f = Emu.show("<form><tb><tr nm='r1'><td nm='c1'>" + text + "</td><td nm='c2'>b</td></tr>"
                + "<tr nm='r2'><td>x</td></tr></tb><a nm='a'>A</a><i nm='i'>v</i><br/><a nm='b'>B</a></form>");
        XComponent c1 = f.find("c1"), c2 = f.find("c2"), r1 = f.find("r1"), r2 = f.find("r2");
        // divideStrings at the cell's inner width gives the wrapped line count, and the cell is
        // that many font heights tall.
        int lines = XComponent.divideStrings(text, c1.viewW, Para.font).length;
        assertTrue(lines > 1);
        assertEquals(lines * Para.fontH, c1.height);
        // A row is as tall as its cell; the two cells share the row equally and sit side by side.
        assertEquals(r1.height, c1.height);
        assertEquals(c1.x + c1.width, c2.x);
        assertEquals(c1.width, c2.width);
        // Rows stack directly, and the item after the table starts where the last row ends.
        assertEquals(r1.y + r1.height, r2.y);
        XComponent a = f.find("a"), i = f.find("i"), b = f.find("b");
        assertEquals(r2.y + r2.height, a.y);
        // Items flow on the same row until a br, which sends the next item back to the left edge
        // below.
        assertEquals(a.x + a.width, i.x);
        assertEquals(a.y, i.y);
        assertEquals(a.x, b.x);
        assertEquals(a.y + a.height, b.y);
    }

    @Test
    public void scrollBarShowsOnlyForContentTallerThanTheView() throws Exception {
        Emu.show("<form>" + lines(3) + "</form>");
        assertFalse(Emu.has(XComponent.COLOR_SCROLL_BACK));
        Emu.show("<form>" + lines(40) + "</form>");
        assertTrue(Emu.has(XComponent.COLOR_SCROLL_BACK));
    }

    @Test
    public void upFromTheSecondItemOfTheSecondRowReachesTheFirstRow() throws Exception {
        // r1 is alone on the first row; r2a and r2b share the second.
        XForm f = Emu.show("<form><a nm='r1'>A</a><br/><a nm='r2a'>B</a><a nm='r2b'>C</a></form>");
        assertEquals("r1", f.getFocus().getName());
        Emu.action(Canvas.DOWN);
        assertEquals("r2a", f.getFocus().getName());
        Emu.action(Canvas.RIGHT);
        assertEquals("r2b", f.getFocus().getName());
        // UP from the second item of a row still reaches the row above, even though r1 has no
        // second column.
        Emu.action(Canvas.UP);
        assertEquals("r1", f.getFocus().getName());
    }

    @Test
    public void keysScrollLongContentWithinItsBounds() throws Exception {
        XForm f = Emu.show("<form>" + lines(40) + "</form>");
        // Sixty presses are more than the forty links, so focus stops at the last one while the
        // view keeps each focused item fully visible.
        for (int i = 0; i < 60; i++) {
            Emu.action(Canvas.DOWN);
            assertTrue(f.getFocus().y >= f.viewY && f.getFocus().y + f.getFocus().height <= f.viewY + f.viewH);
        }
        XComponent last = f.find("l39");
        assertSame(last, f.getFocus());
        // The view is scrolled just far enough: the last item's bottom is inside the view, and the
        // view ends less than one item height below it.
        assertTrue(last.y + last.height <= f.viewY + f.viewH && last.y + 2 * last.height > f.viewY + f.viewH);
        // Sixty presses up return focus to l0 and scroll the view back so l0 sits at its top.
        for (int i = 0; i < 60; i++) {
            Emu.action(Canvas.UP);
        }
        assertSame(f.find("l0"), f.getFocus());
        assertEquals(f.viewY, f.find("l0").y);
    }

    @Test
    public void hotKeysRunTheirAction() throws Exception {
        // The "none" link is focused first, so the hot keys must work without focus on their
        // items.
        XForm f = Emu.show("<form>" + OUT + "<a>none</a><a hk='5' op='s:hit'>five</a><a hk='*' op='s:hit'>star</a></form>");
        Emu.key('5');
        assertEquals("hit", f.find("out").getText());
        // A hot key also moves focus to its item.
        assertEquals("five", f.getFocus().getText());
        f.find("out").setText("-");
        Emu.key('*');
        assertEquals("hit", f.find("out").getText());
        assertEquals("star", f.getFocus().getText());
    }

    @Test
    public void fireAndTheLeftSoftKeyRunTheFocusedAction() throws Exception {
        // FIRE and the left soft key both run the focused item's action.
        XForm f = Emu.show("<form>" + OUT + "<a op='s:hit'>go</a></form>");
        Emu.action(Canvas.FIRE);
        assertEquals("hit", f.find("out").getText());
        f.find("out").setText("-");
        Emu.key(XCanvas.KEY_SOFTKEY1);
        assertEquals("hit", f.find("out").getText());
    }

    @Test
    public void backClosesAFormInFrontOfAnother() throws Exception {
        XForm f = Emu.show("<form><a op='s:more'>more</a><s>sub more\n show(\"h\")\nend</s><form nm='h' w='100' h='60'><a>x</a></form></form>");
        Emu.action(Canvas.FIRE);
        assertSame(f.getHideForm("h"), f.getFrontForm());
        Emu.frame();
        // The right soft key closes the form in front and leaves the shown form in front of the
        // canvas.
        Emu.key(XCanvas.KEY_SOFTKEY2);
        assertEquals(null, f.getFrontForm());
        assertSame(f, Emu.canvas.getFrontForm());
    }

    static void tap(final int x, final int y) {
        Emu.run(new Runnable() {
            public void run() {
                Emu.canvas.pointerPressed(x, y);
                Emu.canvas.pointerReleased(x, y);
            }
        });
        Emu.frame();
    }

    @Test
    public void aTapFocusesASecondTapPressesAndTheCornersAreSoftKeys() throws Exception {
        // Link b is on the second row with an action; h is a hidden form opened by sub more.
        XForm f = Emu.show("<form><s>sub hit\n setText(\"out\", \"hit\")\nend\nsub more\n show(\"h\")\nend</s>"
                + "<tb><tr><td nm='out'>-</td></tr></tb><a>first</a><br/><a nm='b' op='s:hit'>second</a>"
                + "<form nm='h' w='100' h='60'><a>x</a></form></form>");
        XComponent b = f.find("b");
        // A first tap only focuses b, so the out cell stays "-".
        tap(b.x + 1, b.y + 1);
        assertSame(b, f.getFocus());
        assertEquals("-", f.find("out").getText());
        // A second tap on the focused item presses it.
        tap(b.x + 1, b.y + 1);
        assertEquals("hit", f.find("out").getText());
        f.find("out").setText("-");
        // A tap near the bottom-left corner acts as the left soft key and runs the focused b's
        // action.
        tap(14 + Para.fontW, XCanvas.screenH - 2);
        assertEquals("hit", f.find("out").getText());
        f.runScript("more");
        Emu.frame();
        // A tap near the bottom-right corner acts as the right soft key and closes h.
        tap(XCanvas.screenW - 14 - Para.fontW, XCanvas.screenH - 2);
        assertEquals(null, f.getFrontForm());
    }

    @Test
    public void draggingScrollsLongContent() throws Exception {
        XForm f = Emu.show("<form>" + lines(40) + "</form>");
        // top is l0's position before scrolling; the drag starts mid-width, 60 pixels down.
        final int top = f.find("l0").y, x = XCanvas.screenW / 2, y = 60;
        Emu.run(new Runnable() {
            public void run() {
                Emu.canvas.pointerPressed(x, y);
                // Dragging up 50 pixels scrolls the content up by exactly 50.
                Emu.canvas.pointerDragged(x, y - 50);
            }
        });
        Emu.frame();
        assertEquals(top - 50, f.find("l0").y);
        Emu.run(new Runnable() {
            public void run() {
                // Dragging 500 pixels down would pull the content past its start; l0 ending back
                // at top shows the scroll stops there.
                Emu.canvas.pointerDragged(x, y + 500);
                Emu.canvas.pointerReleased(x, y + 500);
            }
        });
        Emu.frame();
        assertEquals(top, f.find("l0").y);
    }

    @Test
    public void theTooltipShowsAfterASecond() throws Exception {
        Emu.show("<form><a alt='tip'>x</a></form>");
        // The tooltip colour is absent right after showing and appears on a frame painted after
        // more than a second.
        assertFalse(Emu.has(XComponent.COLOR_ALT_BACK));
        Thread.sleep(1100);
        Emu.frame();
        assertTrue(Emu.has(XComponent.COLOR_ALT_BACK));
    }

    @Test
    public void anInputIsEditedInATextBoxAndLeftDeletes() throws Exception {
        final XForm f = Emu.show("<form><i nm='in' alt='name'>abc</i></form>");
        final XInput in = (XInput) f.find("in");
        // LEFT on an input deletes its last character: "abc" becomes "ab".
        Emu.action(Canvas.LEFT);
        assertEquals("ab", in.getText());
        Emu.action(Canvas.FIRE);
        // The TextBox opened by FIRE is read and edited on the event thread, where the display's
        // current screen is set.
        Emu.run(new Runnable() {
            public void run() {
                javax.microedition.lcdui.TextBox tb = (javax.microedition.lcdui.TextBox) javax.microedition.lcdui.Display
                        .getDisplay(Emu.canvas.midlet).getCurrent();
                assertEquals("ab", tb.getString());
                tb.setString("typed");
                // OK copies the box's text into the input and gives the display back to the
                // canvas.
                in.commandAction(XInput.CMD_OK, tb);
            }
        });
        assertEquals("typed", in.getText());
        Emu.run(new Runnable() {
            public void run() {
                assertSame(Emu.canvas, javax.microedition.lcdui.Display.getDisplay(Emu.canvas.midlet).getCurrent());
            }
        });
    }
}
