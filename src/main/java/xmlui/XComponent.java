package xmlui;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.kxml2.io.KXmlParser;

/** 基础绘图对象 */
public abstract class XComponent {

    /**
     * 模板位置格式常量
     */
    public final static short NO_DEFINE = Short.MIN_VALUE;
    /** 绘制格间距 */
    public static final byte CELLSPACING = 10;
    /** 行上行距 */
    public static final byte RIM_UP = 4;
    /** 行下行距 */
    public static final byte RIM_DOWN = 4;
    /** 行左行距 */
    public static final byte RIM_LEFT = 4;
    /** 行右行距 */
    public static final byte RIM_RIGHT = 2;
    public static final int COLOR_FOCUS = 0x00f9df16;    // 文字选中色
    public static final int COLOR_FOCUS_BOX = 0x00ff0000;    // 选中方框
    public static final int COLOR_ACTION = 0x00efd99f;    // 文字动作色
    public static final int COLOR_TITLE_BACK = 0x000e0b06;    // 标题背景
    public static final int COLOR_SCROLL = 0x001f1605;    // 滚动条颜色
    public static final int COLOR_SCROLL_BACK = 0x009d7d49;    // 滚动条背景色
    public static final int COLOR_ALT_BACK = 0x00fbf8b1;
    public static final int COLOR_ALT = 0x00808080;
    public static final int COLOR_TABLE_LINE = 0x00ffcd54; //表格行颜色
    public static final int COLOR_UP_BACK = 0x3E3A34;  //灰色背景
    public static final int COLOR_HP_B = 0xff0000;//血(亮)
    public static final int COLOR_HP_D = 0xff4e00;//血(暗）
    public static final int COLOR_MP_B = 0xaeff;//蓝（亮）
    public static final int COLOR_MP_D = 0x66ff;//蓝（暗）
    public static final int COLOR_HMP_BACK = 0x9C9686;//红蓝血槽背景
    public static final int COLOR_EXP_B = 0xfa02ff; //经验条
    public static final int COLOR_BOARDER = 0x80673e; //边框 边界颜色
    public static final int COLOR_BACK = 0x1f1605; //背景
    public static final int COLOR_NORMAL = 0x9d7d49;
    /**
     * SysC is static, so setSystemColor on any component changes it for all of them.
     */
    public static byte SysC = 0;
    /**
     * 方向变量
     */
    public static final byte DIRECTION_UP = 0;
    public static final byte DIRECTION_DOWN = 1;
    public static final byte DIRECTION_LEFT = 2;
    public static final byte DIRECTION_RIGHT = 3;

    /**
     * 得到阴影颜色
     * @param color_One int
     * @param color_Two int
     * @param shadow_Begin_Num int
     * @param shadow_End_Num int
     * @return int
     */
    public static int getShadeColor(int color_One, int color_Two, int shadow_Begin_Num, int shadow_End_Num) {
        // Linear blend per RGB channel, with alpha dropped. shadow_End_Num must be non-zero
        // whenever shadow_Begin_Num is non-zero. For example, a red channel going from 32 to 160
        // at step 1 of 4 gives (160-32)*1/4+32 = 64.
        if (shadow_Begin_Num == 0) {
            return color_One;
        }
        if (shadow_Begin_Num == shadow_End_Num) {
            return color_Two;
        }
        int br = (color_One >> 16) & 0xff;
        int bg = (color_One >> 8) & 0xff;
        int bb = (color_One) & 0xff;
        int ber = (color_Two >> 16) & 0xff;
        int beg = (color_Two >> 8) & 0xff;
        int beb = (color_Two) & 0xff;
        int er = ((ber - br) * shadow_Begin_Num) / shadow_End_Num + br;
        // Clamping matters only when the step lies outside 0..shadow_End_Num.
        if (er > 255) {
            er = 255;
        } else if (er < 0) {
            er = 0;
        }
        int eg = ((beg - bg) * shadow_Begin_Num) / shadow_End_Num + bg;
        if (eg > 255) {
            eg = 255;
        } else if (eg < 0) {
            eg = 0;
        }
        int eb = ((beb - bb) * shadow_Begin_Num) / shadow_End_Num + bb;
        if (eb > 255) {
            eb = 255;
        } else if (eb < 0) {
            eb = 0;
        }
        return (er << 16) | (eg << 8) | eb;
    }

    /** 画提示框
     * @param g 画笔
     * @param menu String
     * @param x int
     * @param y int
     * @param isChoice boolean
     * @param scrW int
     * @return int
     */
    public static int drawMenuB(Graphics g, String menu, int x, int y, boolean isChoice, int scrW) {
        int width = 0;
        // scrW -1 means wrap to the current screen width.
        String[] strArr = divideStrings(menu, scrW == -1 ? XCanvas.screenW : scrW, Para.font);
        // The box width comes from the widest wrapped line. The height is one font line per
        // row plus 2. For example, 3 lines at fontH 12 give a height of 38 and 33 gradient rows.
        for (int i = 0; i < strArr.length; i++) {
            width = Math.max(width, getTextWidth(strArr[i]) + 6);
        }
        int high = Para.fontH * strArr.length + 2;

        g.setColor(0x7d7c77);
        g.fillRoundRect(x, y, width, high, 8, 8);
        g.setColor(0x050c05);
        g.drawRoundRect(x, y, width, high, 10, 10);
        // The gradient is drawn as one-pixel rows inset 3 pixels inside the border.
        for (int i = 0; i < high - 5; i++) {
            g.setColor(isChoice ? getShadeColor(0x290c06, 0xb60003, i, high - 5) : getShadeColor(0x050c05, 0x3b3738, i, high - 5));
            g.fillRect(x + 3, y + 3 + i, width - 5, 1);
        }
        g.setColor(0xf9f9f7);//白
        for (int i = 0; i < strArr.length; i++) {
            g.drawString(strArr[i], x+4, y + 2 + i * Para.fontH, 0);
        }
        // Returns the number of wrapped lines drawn.
        return strArr.length;
    }

    /**
     * 字的坐标和大小
     */
    short x = NO_DEFINE, y = NO_DEFINE, viewX = NO_DEFINE, viewY = NO_DEFINE,
            width = NO_DEFINE, height = NO_DEFINE, viewW = NO_DEFINE, viewH = NO_DEFINE;
    boolean visible = true;
    short[][] pointerBox;
    /**
     * 对象名
     */
    String elementName = null;
    /**
     * 父对象
     */
    XComponent parents = null;
    /** 文字内容
     */
    String text = null;
    String alt = null;
    boolean isShowAlt = false;

    /** 对象常量 绘制对象
     * @param g 画笔
     * @param offsets 坐标
     * @return Para
     */
    public abstract Para draw(Graphics g, Para offsets);

    public void processKeyEvent() {
    }

    /** 处理点击事件虚函数
     * @param x 坐标
     * @param y 坐标
     */
    public void pointerPressed(int x, int y) {
    }

    /** 处理点击事件虚函数
     * @param x 坐标
     * @param y 坐标
     */
    public void pointerReleased(int x, int y) {
    }

    public void pointerDragged(int x, int y) {
    }

    /**
     * 点击坐标 是否 在按钮区域
     * @param x 坐标
     * @param y 坐标
     * @return boolean
     */
    public boolean pointerInBox(int x, int y) {
        return false;
    }

    /** 解析xml
     * @param parser 解析xml类
     */
    public void parse(KXmlParser parser) throws Exception {
    }

    /** 是否可以被选择
     * @return boolean
     */
    public boolean canSelected() {
        return false;
    }

    /** 到达结束标志
     * @param parser KXmlParser
     * @param tagName String
     */
    protected void toEndTag(KXmlParser parser, String tagName) throws Exception {
        while (true) {
            // Any event whose name differs is skipped. The loop stops at the first END_TAG named
            // tagName, even if that tag is nested. tagName must not be null.
            if (!tagName.equals(parser.getName())) {
                parser.next();
                continue;
            }
            if (parser.getEventType() == KXmlParser.END_TAG) {
                break;
            }
            parser.next();
        }
    }

    public XForm getCurForm() {
        if (parents != null) {
            return parents.getCurForm();
        } else {
            // The root of the parent chain must be an XForm, or this cast throws
            // ClassCastException.
            return (XForm) this;
        }
    }

    /** 设置文字
     * @param s String
     */
    public void setText(String s) {
        text = s;
    }

    /** 获得文字
     * @return String
     */
    public String getText() {
        return text;
    }

    public void setSystemColor(byte num) {
        SysC = num;
    }

    /**
     * 处理图片索引
     * @param picIndex int
     */
    public void setImage(int picIndex) {
    }

    /** 返回当前图片索引
     * @return int
     */
    public int getImage() {
        return -1;
    }

    /** 获得名字
     * @return String
     */
    public String getName() {
        return elementName;
    }

    public void setVisible(boolean isShow) {
        visible = isShow;
    }

    /** 按名字查找
     * @param xcname String
     * @return XComponent
     */
    public XComponent find(String xcname) {
        if (elementName != null && elementName.equals(xcname)) {
            return this;
        }
        return null;
    }

    /** 得到邻居对象
     * @param xc XComponent
     * @param direction byte
     * @return XComponent
     */
    public XComponent getNeighbour(XComponent xc, byte direction) {
        if (parents != null) {
            return parents.getNeighbour(xc, direction);
        }
        return null;
    }
    /**
     * 名字
     * @param parser KXmlParser
     */
    void parseName(KXmlParser parser) throws Exception {
        elementName = parser.getAttributeValue(null, "nm");
    }

    /** 解析XML
     * @param is InputStream
     * @param startTag String 开始标签
     */
    public void parseXml(InputStream is, String startTag) throws Exception {
        KXmlParser parser = new KXmlParser();
        parser.setInput(is, "UTF-8");
        parser.next();
        // The document root must be startTag. After parse the parser must sit on its end tag, with
        // only end of document after it. The stream is closed only on success.
        parser.require(KXmlParser.START_TAG, null, startTag);
        parse(parser);
        parser.require(KXmlParser.END_TAG, null, startTag);
        parser.next();
        parser.require(KXmlParser.END_DOCUMENT, null, null);
        is.close();
    }

    /** 分隔文字
     * @param s String 文字
     * @param stringallwidth int 宽度
     * @param f Font 字体
     * @return String[]
     */
    public static String[] divideStrings(String s, int stringallwidth, Font f) {
        // A null or empty string yields one empty line, never an empty array.
        if ((s == null) || ("".equals(s))) {
            return new String[] {""};
        }
        Vector returnStringA = new Vector();
        String newLineString = null;
        int nextCharNum, newlinebeginnum = 0, stringLength = s.length(),
                numofLF;
        do {
            nextCharNum = newlinebeginnum;
            // A backtick forces a line break. It is searched for once per line from that line's
            // start and is consumed, not output.
            numofLF = s.indexOf('`', nextCharNum);
            do {
                int lastCharNum = nextCharNum;
                String lastLineString = newLineString;
                nextCharNum = doEnorCn(s, nextCharNum);
                if ((numofLF > -1) && (numofLF < nextCharNum)) {
                    nextCharNum = numofLF;
                }
                // Each candidate line is trimmed, so spaces at a break never count toward width.
                newLineString = s.substring(newlinebeginnum, nextCharNum).trim();
                if (f.stringWidth(newLineString)
                        > stringallwidth) {
                    if (lastCharNum == newlinebeginnum) {
                        // 行首的词已超宽，按字符截断
                        for (int k = newLineString.length() - 1; k > 0; k--) {
                            String part = newLineString.substring(0, k);
                            if (f.stringWidth(part)
                                    < stringallwidth) {
                                nextCharNum = lastCharNum + k;
                                newLineString = part;
                                break;
                            }
                        }
                        break;
                    }
                    // 退回到上一个词的结尾
                    nextCharNum = lastCharNum;
                    newLineString = lastLineString;
                    break;
                }

                if (nextCharNum == numofLF) {
                    nextCharNum++;
                    break;
                }
            } while (nextCharNum < stringLength);
            returnStringA.addElement(newLineString);
            newlinebeginnum = nextCharNum;
        } while (nextCharNum < stringLength);
        String[] divideStringA = new String[returnStringA.size()];
        returnStringA.copyInto(divideStringA);
        return divideStringA;
    }

    /** 分隔英文索引
     * @param s String
     * @param i int
     * @return int
     */
    private static int doEnorCn(String s, int i) {
        int spaceNum, nextCharacterNum = 0;
        // A CJK character is a break unit by itself.
        if (ifAtCnByCharN(s.charAt(i))) {
            return i + 1;
        }
        // indexOf can return 0 only for a space at index 0 with i at 0, so this skips just that
        // leading space.
        while ((spaceNum = s.indexOf(' ', i)) == 0) {
            i++;
        }
        nextCharacterNum = spaceNum;
        if (spaceNum == -1) {
            nextCharacterNum = s.length(); //最后一个词
        } else {
            // The break falls after the space, so the space stays with the preceding word.
            nextCharacterNum++;
        }
        for (int l = i + 1; l < nextCharacterNum; l++)
        {
            // A CJK character inside a Latin run ends the unit before it.
            if (ifAtCnByCharN(s.charAt(l))) {
                return l;
            }
        }
        return nextCharacterNum;
    }

    /** 汽泡框
     * @param g 画笔
     * @param talkContent String[] 内容
     * @param width int 宽度
     * @param high int 高度
     * @param x int
     * @param y int
     * @param direction byte
     */
    public static void drawDialogB(Graphics g, String[] talkContent, int width, int high, int x, int y, byte direction) {
        int x1 = 0, x2 = 0, x3 = 0, y1 = 0, y2 = 0, y3 = 0;
        // Tip positions follow the code as it stands. UP puts the tip above the top edge, DOWN
        // left of the left edge, LEFT right of the right edge, and RIGHT below the bottom edge.
        switch (direction) {
            case DIRECTION_UP:
                x1 = x + (width >> 1) - 1;
                y1 = y + 1;
                x2 = x1 + 7;
                y2 = y1;
                x3 = x1;
                y3 = y1 - 7;
                break;
            case DIRECTION_DOWN:
                x1 = x;
                y1 = y + (high >> 1) - 1;
                x2 = x1;
                y2 = y1 + 7;
                x3 = x1 - 7;
                y3 = y1;
                break;
            case DIRECTION_LEFT:
                x1 = x + width;
                y1 = y + (high >> 1) - 1;
                x2 = x1;
                y2 = y1 + 7;
                x3 = x1 + 7;
                y3 = y1;
                break;
            case DIRECTION_RIGHT:
                x1 = x + (width >> 1) - 1;
                y1 = y + high + 1;
                x2 = x1 + 7;
                y2 = y1;
                x3 = x1;
                y3 = y1 + 7;
                break;
        }

        g.setColor(0xffd067);
        g.fillRoundRect(x, y, width, high, 8, 8);
        g.setColor(0x000000);
        g.drawRoundRect(x, y, width, high, 10, 10);
        // With -1 no pointer is drawn. Any other value outside 0-3 leaves all points at 0.
        if (direction != -1) {
            g.fillTriangle(x1, y1, x2, y2, x3, y3);
            g.setColor(0xffd067);
            // The pointer is filled black, then refilled with the bubble colour 1-2 pixels
            // inward, which leaves a black outline. s is 1 where the tip lies at larger x or y.
            int s = (x3 > x1 || y3 > y1) ? 1 : -1;
            if (direction == DIRECTION_UP || direction == DIRECTION_RIGHT) {
                g.fillTriangle(x1 + 1, y1 - s, x2 - 1, y2 - s, x3 + 1, y3 - 2 * s);
            } else {
                g.fillTriangle(x1 - s, y1 + 1, x2 - s, y2 - 1, x3 - 2 * s, y3 + 1);
            }
        }
        g.setColor(0x055664);
        int count = talkContent.length;
        // Lines are drawn at fontH spacing and are not clipped to high.
        for (int i = 0; i < count; i++) {
            g.drawString(talkContent[i], x + 2, y + 2 + i * Para.fontH, Graphics.LEFT | Graphics.TOP);
        }
    }

    /** 判断是否是中文
     * @param i int 字符
     * @return boolean
     */
    private static boolean ifAtCnByCharN(int i) {
        return (i >= 0x2E80 && i < 0xAC00) || (i >= 0xF900 && i < 0xFB00) ||
                (i >= 0xFF00 && i < 0xFFE0);
    }

    /** 得到文字宽度
     * @param text String 文字
     * @return int
     */
    public static int getTextWidth(String text) {
        int textWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // Characters below 0xff are measured by the font. All others, including 0xff itself,
            // count as fixed fontW.
            if (ch < 0x00ff) {
                textWidth += Para.font.charWidth(ch);
            } else {
                textWidth += Para.fontW;
            }
        }
        return textWidth;
    }

    /** 解析Xml
     * @param is InputStream
     * @param xcanvas xcanvas
     * @param xal xal
     * @return XComponent
     */
    public static XComponent parseXml(InputStream is, XCanvas xcanvas,XActionListener xal) {
        XComponent xc = null;
        try {
            KXmlParser parser = new KXmlParser();
            parser.setInput(is, "UTF-8");
            parser.next();
            String tagName = parser.getName();
            // The root tag picks the class. Non-form roots get no parent.
            if ("form".equals(tagName)) {
                xc = new XForm(xcanvas,xal);
            } else {
                xc = XContainer.newElement(tagName, null);
            }
            // An unknown root tag leaves xc null. The resulting exception is caught, and null is
            // returned.
            xc.parse(parser);
            parser.next();
            parser.require(KXmlParser.END_DOCUMENT, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
            xc = null;//解析失败不返回半个控件
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
        }
        return xc;
    }
}
