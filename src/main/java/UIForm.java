/*
 * Game panel drawn over the screen. It has a rectangle, an optional centered title and a list of
 * text boxes. addAboutForm wraps the text once, when the box is added, and stores the lines with
 * the box size. draw centers every box in the rectangle in the order added, so later boxes cover
 * earlier ones.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import xmlui.Para;
import xmlui.XComponent;

/** 游戏窗体: 区域、标题和若干提示框(about form), 提示框居中画出 */
public class UIForm {
    private int x, y, w, h;
    private String title;
    /** 每项: 折行后的文字, {宽, 高} */
    private Vector aboutForms = new Vector();

    public UIForm(int x, int y, int w, int h, String title) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.title = title;
    }

    /** h 为 0 时按文字行数定高 */
    public void addAboutForm(String name, String text, byte type, int w, int h) {
        // Wraps to w - 8 because the text is inset 4 pixels on each side.
        String[] lines = XComponent.divideStrings(text, w - 8, Para.font);
        // Example: 3 lines with fontH 12 and h 0 give a height of 3 * 12 + 8 = 44.
        aboutForms.addElement(new Object[] { lines, new int[] { w, h > 0 ? h : lines.length * Para.fontH + 8 } });
    }

    public void draw(Graphics g) {
        if (title != null && title.length() > 0) {
            g.setColor(XComponent.COLOR_ACTION);
            // The title sits 2 pixels below the top edge, centered on x + w / 2.
            g.drawString(title, x + (w >> 1), y + 2, Graphics.TOP | Graphics.HCENTER);
        }
        for (int i = 0; i < aboutForms.size(); i++) {
            Object[] about = (Object[]) aboutForms.elementAt(i);
            String[] lines = (String[]) about[0];
            int[] size = (int[]) about[1];
            int ax = x + ((w - size[0]) >> 1);
            int ay = y + ((h - size[1]) >> 1);
            g.setColor(XComponent.COLOR_UP_BACK);
            g.fillRect(ax, ay, size[0], size[1]);
            g.setColor(XComponent.COLOR_BOARDER);
            g.drawRect(ax, ay, size[0], size[1]);
            g.setColor(0xffffff);
            for (int l = 0; l < lines.length; l++) {
                g.drawString(lines[l], ax + 4, ay + 4 + l * Para.fontH, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
