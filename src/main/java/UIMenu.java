/*
 * Game menu drawn as a filled box with a square or rounded border, an optional centered title and
 * one line per item. A sub-menu, if set, is drawn afterwards, so it appears on top. The class only
 * draws and keeps no selection.
 */
import javax.microedition.lcdui.Graphics;

import xmlui.Para;
import xmlui.XComponent;

/** 游戏菜单: 一个框, 标题(可无)和各项文字, 可带子菜单 */
public class UIMenu {
    private int x, y, w, h;
    private String title;
    private String[] items;
    /** 0 为方角框, 其它为圆角框 */
    private byte rimStyle;
    private byte flushType;
    private UIMenu subMenu;

    public UIMenu(int x, int y, int w, int h, String title, String[] items) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.title = title;
        this.items = items;
    }

    public void setRimStyle(byte rimStyle) {
        this.rimStyle = rimStyle;
    }

    public void setFlushType(byte flushType) {
        this.flushType = flushType;
    }

    public void setSubMenu(UIMenu subMenu) {
        this.subMenu = subMenu;
    }

    public void draw(Graphics g) {
        g.setColor(XComponent.COLOR_BACK);
        g.fillRect(x, y, w, h);
        g.setColor(XComponent.COLOR_BOARDER);
        if (rimStyle == 0) {
            g.drawRect(x, y, w, h);
        } else {
            g.drawRoundRect(x, y, w, h, 8, 8);
        }
        // lineY starts 2 pixels inside the top and moves down fontH per line, so with a title
        // every item sits one line lower.
        int lineY = y + 2;
        g.setColor(XComponent.COLOR_ACTION);
        if (title != null) {
            g.drawString(title, x + (w >> 1), lineY, Graphics.TOP | Graphics.HCENTER);
            lineY += Para.fontH;
        }
        // items must not be null; an empty array draws no lines.
        for (int i = 0; i < items.length; i++) {
            g.drawString(items[i], x + 4, lineY, Graphics.TOP | Graphics.LEFT);
            lineY += Para.fontH;
        }
        if (subMenu != null) {
            subMenu.draw(g);
        }
    }
}
