/*
 * Clickable text item parsed from an a element. parse reads its attributes and trimmed text, and
 * draw lays it out inline at the cursor. Pressing fire or the left soft key, or tapping it, sends
 * op to the form through pAction.
 */
package xmlui;

import javax.microedition.lcdui.Graphics;

import org.kxml2.io.KXmlParser;

/** 动作(a): 文字是标签, nm 名字, hk 热键, alt 提示, op 交给窗体的选项 */
public class XAction extends XComponent {
    /** '0'-'9'、'*' 或 '#', 没有时为 0 */
    char hotKey;
    String op;

    public XAction(XComponent parents) {
        this.parents = parents;
    }

    public void parse(KXmlParser parser) throws Exception {
        String tagName = parser.getName();
        parseName(parser);
        alt = parser.getAttributeValue(null, "alt");
        op = parser.getAttributeValue(null, "op");
        String hk = parser.getAttributeValue(null, "hk");
        if (hk != null && hk.length() > 0) {
            // Only the first character of hk is kept.
            hotKey = hk.charAt(0);
        }
        // Moves past the start tag; a text event right after it becomes the label, and toEndTag
        // then skips to the close.
        parser.next();
        if (parser.getEventType() == KXmlParser.TEXT) {
            text = parser.getText().trim();
        }
        toEndTag(parser, tagName);
    }

    /** 在当前行绘制, 是窗体焦点时加选中框 */
    public Para draw(Graphics g, Para p) {
        x = p.drawX;
        y = p.drawY;
        String s = text == null ? "" : text;
        // Adds two pixels of padding on each side: text 30 pixels wide gives a width of 34.
        width = (short) (getTextWidth(s) + 4);
        height = (short) (Para.fontH + 2);
        boolean focused = getCurForm().getFocus() == this;
        if (focused) {
            g.setColor(COLOR_FOCUS_BOX);
            g.drawRect(x, y, width - 1, height - 1);
        }
        g.setColor(focused ? COLOR_FOCUS : COLOR_ACTION);
        g.drawString(s, x + 2, y + 1, Graphics.TOP | Graphics.LEFT);
        // Advances the cursor by the full width and raises the line height, so the next inline
        // element starts to the right and a line break knows how far to drop.
        p.drawX += width;
        if (height > p.curLineHeight) {
            p.curLineHeight = height;
        }
        return p;
    }

    public boolean canSelected() {
        return true;
    }

    public boolean pointerInBox(int px, int py) {
        // The hit box is the area from the most recent draw, with the right and bottom edges
        // excluded.
        return px >= x && px < x + width && py >= y && py < y + height;
    }

    /** 点击已选中的动作 */
    public void pointerPressed(int px, int py) {
        processAction();
    }

    /** 确定键或左软键 */
    public void processKeyEvent() {
        XCanvas c = getCurForm().xcanvas;
        if (c.isPressed(XCanvas.MASK_FIRE) || c.isPressed(XCanvas.MASK_SOFTLEFT)) {
            // Key state is cleared before acting, so the same press is not handled twice.
            c.resetKey();
            processAction();
        }
    }

    public void processAction() {
        getCurForm().pAction(this, op);
    }

    /**
     * 取出 sb 中第一个 c 之前的文字并连同 c 一起移除; 没有 c 时取出全部.
     * "h:http://a" 取 ':' 得到 "h", sb 余下 "http://a".
     */
    public static String getFirstCmd(StringBuffer sb, char c) {
        String s = sb.toString();
        int index = s.indexOf(c);
        if (index < 0) {
            sb.setLength(0);
            return s;
        }
        sb.delete(0, index + 1);
        return s.substring(0, index);
    }
}
