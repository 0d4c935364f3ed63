/*
 * Checks where forms are placed and how long they stay. It covers size and position attributes,
 * the 'ld' and 'fw' placements, the 'sm' and 'lc' form types, lookup of hidden forms by name, and
 * the user panel. Expected widths follow 22 + (w - 22) * Para.fontW / 12, which scales the part of
 * a requested width beyond 22 pixels by the font width over 12.
 */
package xmlui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class FormTest {

    @Test
    public void sizeAndPlaceFollowTheAttributes() throws Exception {
        // x is in pixels, w='50%' is half the canvas width and y='20%' is a fifth of the canvas
        // height.
        XForm f = Emu.show("<form w='50%' h='100' x='10' y='20%' tl='title'><a>x</a></form>");
        assertEquals(10, f.x);
        assertEquals(Emu.canvas.getHeight() * 20 / 100, f.y);
        // For a 240-pixel-wide canvas and fontW 10: 22 + (120 - 22) * 10 / 12 = 22 + 81 = 103.
        assertEquals(22 + (Emu.canvas.getWidth() / 2 - 22) * Para.fontW / 12, f.width);
        // With a title, the view starts one font height below the form's top.
        assertEquals(f.y + Para.fontH, f.viewY);
        // pl='ld' is expected to put the form two pixels from the left and bottom edges, with its
        // view four pixels in.
        f = Emu.show("<form w='100' h='60' pl='ld' s='1'/>");
        assertEquals(2, f.x);
        assertEquals(XCanvas.screenH - f.height - 2, f.y);
        assertEquals(f.x + 4, f.viewX);
    }

    @Test
    public void aFwFormOpensBesideTheFocusedItem() throws Exception {
        XForm f = Emu.show("<form><s>sub pop\n show(\"p\")\nend</s><a>x</a><a nm='a' op='s:pop'>pop</a>"
                + "<form nm='p' w='60' h='40' pl='fw'/></form>");
        // Moves focus from the first link to "a", the one the fw form is placed beside.
        Emu.action(Canvas.RIGHT);
        Emu.action(Canvas.FIRE);
        XComponent a = f.find("a");
        // The fw form opens ten pixels right of and below the focused item's top-left corner.
        assertEquals(a.x + 10, f.getFrontForm().x);
        assertEquals(a.y + 10, f.getFrontForm().y);
    }

    @Test
    public void anSmFormSitsAtTheTopAndLocksInputUntilTheOvertimeGivesItBack() throws Exception {
        XForm f = Emu.show("<form><a nm='a'>a</a><br/><a nm='b'>b</a><form nm='msg' type='sm'/></form>");
        XForm sm = f.getHideForm("msg");
        // An sm form sits a tenth of the canvas width from the left, two pixels from the top, and
        // 80% wide before scaling.
        assertEquals(Emu.canvas.getWidth() / 10, sm.x);
        assertEquals(2, sm.y);
        assertEquals(22 + (Emu.canvas.getWidth() * 80 / 100 - 22) * Para.fontW / 12, sm.width);
        // Right after showing, input is locked, so DOWN must not move focus to "b".
        assertFalse(f.getOperation());
        Emu.action(Canvas.DOWN);
        assertNotSame(f.find("b"), f.getFocus());
        // Paints 500 frames, which the test expects to outlast the sm form's overtime.
        for (int i = 0; i < 500; i++) {
            Emu.frame();
        }
        assertTrue(f.getOperation());
        Emu.frame();
        Emu.action(Canvas.DOWN);
        assertSame(f.find("b"), f.getFocus());
    }

    @Test
    public void anLcFormClosesItselfAfterItsSeconds() throws Exception {
        // With lc='0', the test expects the form to survive the first frame and be gone on a frame
        // painted more than a second later.
        XForm f = Emu.show("<form><s>sub open\n show(\"t\")\nend</s><a op='s:open'>x</a><form nm='t' w='100' h='60' lc='0'/></form>");
        Emu.action(Canvas.FIRE);
        assertSame(f.getHideForm("t"), f.getFrontForm());
        Emu.frame();
        Thread.sleep(1100);
        Emu.frame();
        assertNull(f.getFrontForm());
    }

    @Test
    public void hiddenFormsAreFoundByName() throws Exception {
        XForm f = Emu.show("<form><form nm='Outer'><form nm='Deep'/></form></form>");
        // findForm searches nested hidden forms and ignores case; getHideForm looks only at direct
        // children and needs the exact name.
        assertSame(f.getHideForm("Outer").getHideForm("Deep"), f.findForm("deep"));
        assertNull(f.getHideForm("Deep"));
        assertNull(f.getHideForm("outer"));
    }

    @Test
    public void theUserPanelShowsTheFocusedItemsText() throws Exception {
        XForm f = Emu.show("<form w='150' h='100'><up t='b' h='16'/><a>xxxx</a></form>");
        // Pixel count of the 14-pixel-high strip just below the view, inset three pixels on each
        // side, where the user panel is drawn.
        int inside = (f.width - 6) * 14;
        // With a focused item, its text covers part of the panel, so fewer pixels than the whole
        // strip keep the panel's background colour.
        assertTrue(Emu.count(XComponent.COLOR_UP_BACK, f.x + 3, f.viewY + f.viewH + 1, f.width - 6, 14) < inside);
        f = Emu.show("<form w='150' h='100'><up t='b' h='16'/></form>");
        // With no item to focus, the whole strip is background.
        assertEquals(inside, Emu.count(XComponent.COLOR_UP_BACK, f.x + 3, f.viewY + f.viewH + 1, f.width - 6, 14));
    }
}
