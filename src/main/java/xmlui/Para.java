/*
 * Layout cursor and shared font metrics. Draw methods take a Para, advance drawX, drawY and
 * curLineHeight, and return it for the next element.
 */
package xmlui;

import javax.microedition.lcdui.Font;

/** 绘制时的排版位置 */
public class Para {
    /** 缺省字体 */
    public static Font font = Font.getDefaultFont();
    public static int fontH = font.getHeight();
    /** 一个汉字的宽度 */
    public static int fontW = font.charWidth('\u4e2d');

    /** 下一个元素的绘制位置 */
    short drawX, drawY;
    short topFormViewY, topFormViewH;
    /** 当前行已有的最大高度 */
    int curLineHeight;
    ResManager res;
}
