/*
 * Table element. draw first closes the current line by adding its height, then draws each row down
 * from there. It takes its bounds from the parent's view and its height from how far the cursor
 * moved.
 */
package xmlui;

import javax.microedition.lcdui.Graphics;

/** 表格(tb): 从新的一行开始, 各行向下排列, 宽度是所在容器的视图宽度 */
public class XTable extends XContainer {

    public XTable(XComponent parents) {
        this.parents = parents;
    }

    public Para draw(Graphics g, Para p) {
        viewX = parents.viewX;
        viewW = parents.viewW;
        p.drawY += p.curLineHeight;
        p.curLineHeight = 0;
        x = viewX;
        y = p.drawY;
        width = viewW;
        for (int i = 0; i < size(); i++) {
            p = elementAt(i).draw(g, p);
        }
        height = (short) (p.drawY - y);
        return p;
    }
}
