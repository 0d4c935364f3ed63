/*
 * Table cell. draw uses the x and width its row set and insets them by the rims to get the view.
 * It wraps its own text in white inside that view, then draws the children starting below the
 * text.
 */
package xmlui;

import javax.microedition.lcdui.Graphics;

/** 表格格(td): 文字按格宽折行, 其后是子元素; x 和 width 由所在行给出 */
public class XTd extends XContainer {

    public XTd(XComponent parents) {
        this.parents = parents;
    }

    public Para draw(Graphics g, Para p) {
        y = p.drawY;
        viewX = (short) (x + RIM_LEFT);
        viewW = (short) (width - RIM_LEFT - RIM_RIGHT);
        int lineY = y;
        if (text != null) {
            String[] lines = divideStrings(text, viewW, Para.font);
            g.setColor(0xffffff);
            for (int i = 0; i < lines.length; i++) {
                g.drawString(lines[i], viewX, lineY, Graphics.TOP | Graphics.LEFT);
                lineY += Para.fontH;
            }
        }
        p.drawX = viewX;
        p.drawY = (short) lineY;
        p.curLineHeight = 0;
        for (int i = 0; i < size(); i++) {
            p = elementAt(i).draw(g, p);
        }
        // The height includes the last unfinished line; the row uses it to find its tallest cell.
        height = (short) (p.drawY + p.curLineHeight - y);
        return p;
    }
}
