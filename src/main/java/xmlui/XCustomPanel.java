/*
 * Callback that lets an outside object paint a form's custom panel area.
 */
package xmlui;

import javax.microedition.lcdui.Graphics;

/** 窗体的用户面板(up)由它绘制 */
public interface XCustomPanel {

    void drawPanel(XForm f, Graphics g, int x, int y, int w, int h);
}
