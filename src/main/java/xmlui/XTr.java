/*
 * Table row. draw splits the parent's view width evenly, places and draws each cell from the same
 * top, then moves the cursor below the tallest cell.
 */
package xmlui;

import javax.microedition.lcdui.Graphics;

/** 表格行(tr): 宽度平分给各格, 行高是最高的格 */
public class XTr extends XContainer {

    public XTr(XComponent parents) {
        this.parents = parents;
    }

    public Para draw(Graphics g, Para p) {
        x = parents.viewX;
        y = p.drawY;
        width = parents.viewW;
        // Integer division drops the remainder: 100 pixels over 3 cells gives 33 each. An empty
        // row avoids dividing by zero.
        int cellW = size() == 0 ? width : width / size();
        short rowH = 0;
        for (int i = 0; i < size(); i++) {
            XComponent cell = elementAt(i);
            cell.x = (short) (x + i * cellW);
            cell.width = (short) cellW;
            p.drawX = cell.x;
            p.drawY = y;
            p.curLineHeight = 0;
            p = cell.draw(g, p);
            if (cell.height > rowH) {
                rowH = cell.height;
            }
        }
        height = rowH;
        p.drawX = x;
        p.drawY = (short) (y + rowH);
        p.curLineHeight = 0;
        return p;
    }
}
