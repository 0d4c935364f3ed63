/*
 * Implements a stacked window that lays out child components in a scrollable view area and paints
 * a title, a scroll bar, a tooltip for the focused item, an optional user panel and a bottom-right
 * soft-key label. Forms are chained: frontForm is the form shown on top of this one and backForm
 * the one beneath it, and draw, key and pointer calls are passed up to frontForm whenever it is
 * set. parse reads a form element's attributes for size, place and scripts, keeps nested form
 * elements as separate XForms in hide_elmts, and reads an "up" panel element and a script element;
 * setLocation then derives the view and panel rectangles. curDrawY is the scroll offset shared by
 * drawing, key navigation and dragging: it equals viewY at the top and falls as content scrolls
 * up. Scripts named in the open, close, run and ob attributes run through the Interpreter returned
 * by getInp.
 */
package xmlui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.kxml2.io.KXmlParser;

import xmlui.gscript.Interpreter;

/**
 * Children come from the XContainer side (size, elementAt, getAllCanSelected), and XWindow lets a
 * form sit in a back/front chain alongside XCanvas.
 */
public class XForm extends XContainer implements XWindow {
    public static final String XML_NAME = "form";
    public static final String LABEL_RETURN = "返回";
    public static final String LABEL_EXIT  = "退出";
    /**
     * Width in pixels of the scroll bar drawn at the right edge of the form in draw.
     */
    public static final byte SCROLL_WIDTH = 6;
    public static final String SOFTLEFT_TEXT = "操作";
    public static final String SOFTLEFT_INPUT = "输入";
    /**
     * Taken from the "pl" attribute: "ld" pins the form to the bottom-left corner in parse, and
     * "fw" makes setFrontForm place it next to the back form's focused item.
     */
    private String place; 
    /**
     * "sm" turns the form into a one-line strip at the top and switches operation off, while
     * "main" sets isMain. The empty default keeps the equals calls in draw and parse from meeting
     * null.
     */
    public String type = "";
    XCanvas xcanvas;
    private XActionListener actionListener;
    private XCustomPanel userPanel;
    /**
     * Static, so one flag is shared by every XForm. While it is false, draw skips key handling and
     * pointerPressed ignores the press.
     */
    private static boolean operation = true;
    /**
     * Forms parsed from nested form elements. They are not children, so draw never paints them;
     * getHideForm and findFormImpl look them up by name.
     */
    private Vector hide_elmts = new Vector(0);
    public String title;/**标题*/
    private XComponent focus; 
    /**
     * Drawing cursor reused on every frame; draw(Graphics, ResManager) refreshes its position
     * fields from curDrawY and the view area before the children draw.
     */
    Para p = new Para(); 
    /**
     * Stays at Short.MIN_VALUE until setLocation or initFocus sets it to viewY.
     */
    private int curDrawY = Short.MIN_VALUE; 
    private XForm frontForm;
    private XWindow backForm;//前一窗体
    /**
     * Read only in the key path of processKeyEvent, where a nonzero value keeps the right soft key
     * from calling cancel.
     */
    private int unBack = 0;//非0时不响应返回键
    /**
     * Set when a "run" attribute is parsed. While it is true, draw calls the run script on every
     * frame; clearFocus sets it back to false.
     */
    public boolean isRun;
    String option;
    /**
     * Read as a whole number by Integer.parseInt in draw. Elapsed milliseconds are shifted right
     * by 10, so the unit is 1024 ms.
     */
    private String lifecycle = null;
    /**
     * Zero means the lifecycle timer has not started. draw stamps it on the first frame, and
     * clearFocus and the lifecycle expiry reset it.
     */
    long startTime = 0;
    private Interpreter inp;
    public static final String SCRIPT_XML_NAME = "s";
    /**
     * From the "ob" attribute. cancel splits it on ':' into a script sub name and an optional
     * second token; a second token of "0" stops the form from closing.
     */
    private StringBuffer onBack = new StringBuffer();
    private String run; 
    /**
     * Static counter; setOperation is the only place in this class that touches it, and it sets it
     * to zero.
     */
    public static int overCount;
    public static final String UP_XML_NAME = "up";
    /**
     * The panel codes are the characters 't', 'b', 'l' and 'r', matched against the first
     * character of the "t" attribute of an up element. 'n' means no panel.
     */
    public static final byte USERPANEL_TOP = (byte)'t';
    public static final byte USERPANEL_BOTTOM = (byte)'b';
    public static final byte USERPANEL_LEFT = (byte)'l';
    public static final byte USERPANEL_RIGHT = (byte)'r';
    public static final byte USERPANEL_NO = (byte)'n';
     
    
    /**
     * The panel rectangle. w and h come from the up element, and setLocation derives the position
     * and the other dimension from the panel side.
     */
    private short upX = Short.MIN_VALUE;
    private short upY = Short.MIN_VALUE;
    private short upW = Short.MIN_VALUE;
    private short upH = Short.MIN_VALUE; 
    private byte upType = USERPANEL_NO;
    /**
     * Becomes true once an up element has been parsed; getUsePanel reports it.
     */
    private boolean havePanel;
    
    /**
     * Scroll thumb offset and height, computed in draw and read by pointerInScorll. Both stay at
     * -1 until a scroll bar has been drawn.
     */
    private int scorllY = -1;
    private int scorllH =-1;
    /**
     * Content height measured by the last draw. It decides whether a scroll bar is drawn and how
     * far dragging may scroll.
     */
    private int pageHeight;
    /**
     * Y of the pointer press that started a drag, or -1 when no drag is under way.
     */
    private int moveScrollY = -1;
    /**
     * Set by the "open" attribute and by setFrontForm. draw clears it on the frame where it runs
     * the open script.
     */
    public boolean isopen;//form第一次打开
    private String openRun;
    private String closeRun;
    public boolean isBuffer;//是否缓存
    public boolean isDrawTitalA;//左右键切换标签
    public boolean isMain;//主界面
    public boolean isShowFBack; //全屏时是否显示背景效果
    public boolean isback; //显示返回键  
    /**
     * p.drawY after the last paint. The -1 start value keeps draw from processing keys before any
     * layout exists, and processKeyEvent uses it to measure the page.
     */
    private int lastPaintY = -1;
    /**
     * Needs the canvas before parse, because parse and setLocation size the form from it.
     */
    public XForm(XCanvas c,XActionListener listener){  
        setPara(c, listener);
    }
    
    /**
     * Leaves xcanvas unset, so setPara must run before parse or any call that reaches the canvas.
     */
    public XForm(){
        
    }
    
    public void setPara(XCanvas c,XActionListener listener){
        xcanvas = c;
        actionListener = listener;
    }
    
    //使图片变暗 alpha 控制程度  参数：透明度 图片对象
    public Image returnColor(int alpha,Image images){
        
            // Darkens an image by scaling each RGB channel by (256 - alpha) / 256. The alpha
            // channel is dropped, and createRGBImage is told not to process alpha, so the result
            // is opaque.
            int[] rgb = new int[images.getWidth()*images.getHeight()]; // 创建位图的缓冲区
            
            images.getRGB(rgb,0,images.getWidth(), 0, 0, images.getWidth(), images.getHeight()); // 获取位图数据
            
            // Example: with alpha 128, a red value of 200 becomes 200 * 128 >> 8 = 100. An alpha
            // of 0 leaves each channel unchanged.
            for (int j=0;j<rgb.length;j++)    {             
               int  r = (rgb[j]>>16)&0xff;     
               int  g = (rgb[j]>> 8)&0xff;   
               int  b = (rgb[j])&0xff;          
               int rr = (r*(256-alpha) + alpha*0)>>8;     
               int gg = (g*(256-alpha) + alpha*0)>>8;   
               int bb = (b*(256-alpha) + alpha*0)>>8;     
               rgb[j]=((rr&0xff)<<16) | ((gg&0xff)<<8) | bb&0xff;
            }           
            return Image.createRGBImage(rgb, images.getWidth(), images.getHeight(), false); // 创建图片
            
       }
    
    /**
     * Entry point for each frame. On the first frame after opening, only the open script runs. On
     * later frames this form paints unless the form in front covers the whole screen, and then the
     * front form paints itself the same way, recursively.
     */
    public void draw(Graphics g,ResManager res){  
        if (isopen && openRun != null) { //未被打开过
            isopen = false;
            getInp().callSub(openRun);//调用
        } else {//打开过
            // A full-screen front form hides this one, so painting it would be wasted work.
            if (frontForm == null||!frontForm.isFullScreen()) {
                p.drawX = viewX;
                // curDrawY is an int, but Para keeps drawY as a short.
                p.drawY = (short)curDrawY;
                p.topFormViewH = viewH;
                p.topFormViewY = viewY;
                p.res = res;
                draw(g, p);   
            }
            if (frontForm != null) {
                frontForm.draw(g, res);
            } 
        }
        // The run script fires on every frame while isRun holds, after the forms have been
        // painted.
        if(run != null && isRun) {
            getInp().callSub(run);
        }
        if(lifecycle != null && startTime == 0) {
            startTime = XCanvas.curMillis;
        }
        
        if (lifecycle != null) {
            long now = XCanvas.curMillis;
            // Example: with lc="3", the test passes only when (now - startTime) >> 10 is at least
            // 4, so after 4096 ms. The form then hands its own front form to the form behind it,
            // which takes this form off the stack.
            if ((now - startTime) >> 10 >  Integer.parseInt(lifecycle) && getBackForm() != null) {             
                startTime = 0;
                getBackForm().setFrontForm(getFrontForm());
            }
        } 
    }
    
    /**
     * Paints the form body: the frame and title, the children clipped to the view area, then the
     * scroll bar, the tooltip, the user panel and the soft-key label. Key input is processed
     * first, so each frame draws the scroll position after that frame's key press.
     */
    public Para draw(Graphics g,Para p){ 
        if (!visible) {
            return p;
        }
        
        // Keys are handled here only for the topmost form, while operation is on, for forms other
        // than "sm", and after one paint has set lastPaintY.
        if(frontForm == null && operation && !type.equals("sm") && lastPaintY != -1) {
            processKeyEvent();
        }
            
        g.setClip(x, y, width, height);//共用的操作区重画  
        g.setColor(0x1f1605);
        g.fillRect(x, y, width, height);//控件操作框的颜色
        g.setColor(0xefd99f);
        if (title != null) {
            g.drawString(title, x + (width >> 1), y + 2, Graphics.TOP | Graphics.HCENTER);// 共用操作区标题颜色、位置
        }
 
        // The title occupies the first Para.fontH pixels; the underline marks where setLocation
        // starts the view area for a titled form.
        g.drawLine(x, y + Para.fontH, x + width, y + Para.fontH);//标题下横线
         
        // clipRect intersects the form clip, so children can draw only inside the view area plus
        // one extra pixel row.
        g.clipRect(viewX, viewY, viewW, viewH + 1);
        
        // Each child draws at the cursor and returns it advanced, so the children's order sets the
        // layout.
        p.curLineHeight = 0;
        for (int idx = 0; idx < this.size(); idx++) {
            p = elementAt(idx).draw(g, p);

        }  
        g.setClip(x, y, width, height);
        pageHeight = p.drawY + p.curLineHeight - curDrawY;
        g.setColor(0x9d7d49);
        //超过屏幕内容，绘制滚动条  
        if (pageHeight > viewH) {
            // The track runs 2 pixels inside the view area at the top and bottom.
            int SCROLL_Y = viewY + 2;//滚动条背景顶角坐标
            int SCROLL_HIGHT = viewH - 4;//滚动条背景高度
            g.setColor(0x9d7d49);//绘制滚动条底槽
            // Two overlapping rectangles, one a pixel narrower and one a pixel shorter, form the
            // track with trimmed corners; the thumb below uses the same pattern.
            g.fillRect(x + width - SCROLL_WIDTH - 2, SCROLL_Y + 1, SCROLL_WIDTH, SCROLL_HIGHT - 2);
            g.fillRect(x + width - SCROLL_WIDTH - 1, SCROLL_Y, SCROLL_WIDTH - 2, SCROLL_HIGHT);
            // Example: viewY 30 and viewH 100 give a track from 32 that is 96 high. With
            // pageHeight 200 the thumb is 96 * 96 / 200 + 2 = 48 high; it sits at 0 when curDrawY
            // is 30 and at 102 * 96 / 200 = 48 when curDrawY is -70.
            scorllY = (SCROLL_Y - curDrawY) * SCROLL_HIGHT / pageHeight;
            scorllH = SCROLL_HIGHT * SCROLL_HIGHT / pageHeight + 2;
            g.setColor(0x1f1605);
            g.fillRect(x + width - SCROLL_WIDTH - 1, SCROLL_Y + scorllY + 1, SCROLL_WIDTH - 2, scorllH - 2);
            g.fillRect(x + width - SCROLL_WIDTH, SCROLL_Y + scorllY, SCROLL_WIDTH - 4, scorllH);
        }
          
        if(focus != null ) {
            String at;
            if (!isPressed) {
                at = focus.alt;
            } else {
                at = "点击此处";
            }
            
            // The tooltip shows from 1 s to 6 s after focus changes, or all the time when
            // isShowAlt is set. After a pointer press, until the next key, it shows "点击此处" from
            // 1 s to 5 s instead.
            if ((at != null && 
                    ((!focus.isShowAlt && 
                            XCanvas.curMillis - altBeginTime > 1000 && 
                            XCanvas.curMillis - altBeginTime < 6000) ||             
                            (focus.isShowAlt))) ||  
                        (isPressed && 
                            XCanvas.curMillis - altBeginTime > 1000 && 
                            XCanvas.curMillis - altBeginTime < 5000 )) { 
                // A focus as wide as the screen gets a narrower tooltip, 15 + Para.fontW pixels
                // less, so the box offset by fontW still fits.
                int dw = (focus.width == XCanvas.screenW ? (focus.width - 15 - Para.fontW) : focus.width);
                String[] alt = divideStrings(at, dw, Para.font);
                // The box starts Para.fontW to the right of the focused item and sits directly
                // above it, one fontH row per text line plus 2 pixels.
                int dx = focus.x + Para.fontW,
                    dh = alt.length * Para.fontH + 2,
                    dy = focus.y - dh;
                // Shifted left so the box ends 2 pixels before the screen edge; the width used
                // here is the wrapping width from before the single-line shrink.
                if (dx + dw > XCanvas.screenW) {
                    dx = XCanvas.screenW - dw - 2;
                }
                // A single line gets a box just wide enough for its characters instead of the
                // wrapping width.
                if (alt.length == 1) { //只有一行时按字数计算宽度
                    dw = alt[0].length() * Para.fontW + 2;
                }
                // With no room above the focus inside the view area, the box goes below the
                // focused item's first text row.
                if (dy < viewY) { //小心备注重叠
                    dy = focus.y + Para.fontH;
                }
                g.setColor(0xfbf8b1);
                g.fillRect( dx, dy, dw, dh);//备注背景色
                g.setColor(0x808080); 
                for (int altIdx = 0; altIdx < alt.length; altIdx++) {
                    g.drawString(alt[altIdx], dx + 1, dy + 1 + (altIdx * Para.fontH), Graphics.TOP | Graphics.LEFT);
                }
                g.drawRect( dx, dy, dw, dh);//备注背景外框 
            }
        }
        
        // The panel gets its own clip and background fill; drawPanel receives this form and the
        // panel rectangle that setLocation computed.
        if (userPanel != null) {        	
            g.setClip(upX, upY, upW, upH); 
            g.setColor(0x3e3a34);
            g.fillRect(upX, upY, upW + 1, upH);
            userPanel.drawPanel(this, g, upX, upY, upW, upH); 
        } 

        // The clip is reset to the full screen so the soft-key label can draw outside the form.
        g.setClip(0 ,0 ,XCanvas.screenW ,XCanvas.screenH);//设置屏幕大小的显示 

        //最底部按钮绘制 
        if (frontForm != null && !frontForm.isFullScreen()) {
            // The first matching case wins: a front form that is not full screen, then a main form
            // with LABEL_EXIT, then a form with isback set or a back form.
            g.setColor(0xefd99f);
            g.drawString(LABEL_RETURN, XCanvas.screenW - 14, XCanvas.screenH - 3, Graphics.BOTTOM | Graphics.RIGHT);
        } else if (isMain) {
            g.setColor(0xefd99f);
            g.drawString(LABEL_EXIT, XCanvas.screenW - 14, XCanvas.screenH - 3, Graphics.BOTTOM | Graphics.RIGHT);
        } else if (isback||backForm != null) {
            g.setColor(0xefd99f);
            g.drawString(LABEL_RETURN, XCanvas.screenW - 14, XCanvas.screenH - 3, Graphics.BOTTOM | Graphics.RIGHT);
        } 
        
        // Recorded for processKeyEvent, which rebuilds the page height from it between frames.
        lastPaintY = p.drawY;
        return p;
        
    }
    
    public boolean getUsePanel() {
        return havePanel;
    }
     
    
    public void setOption(String s) {
        this.option = s; 
        
    }

    public void setUpAdapter(XCustomPanel xa) {
        userPanel = xa;        
    }
    
    /**
     * Any exception from the script call is caught and only printed, so a missing sub does not
     * stop the caller.
     */
    public void runScript(String scriptName) {    
        try{
        getInp().callSub(scriptName);
        } catch (Exception e) {
               System.out.println(scriptName + "为空");
        }
    }
    
    /**
     * Only nested forms parsed directly inside this one are searched, in parse order, comparing
     * elementName; it returns null when none matches. findFormImpl searches deeper.
     */
    public XForm getHideForm(String formName) {
        XForm xf;
        for (int i = 0 ; i < hide_elmts.size(); i++) {
            xf = (XForm)hide_elmts.elementAt(i);
            if (xf.elementName != null && xf.elementName.equals(formName)) {
                return xf;
            }
        }
        return null;
    }

    /**
     * Returns the stored Vector itself, so changes by the caller affect this form.
     */
    public Vector getHideForms() {
        return hide_elmts;
    }
    //处理按键事件 
    long altBeginTime = 0;
    /**
     * The right soft key is back. Up and left move to the previous selectable item, down and
     * right to the next. Left and right switch tabs when
     * isDrawTitalA is set. Left reaches the focused item instead of moving when that item is an
     * XInput.
     */
    public void processKeyEvent() {
        // Only the topmost form handles keys, so the call is passed along the front chain.
        if (frontForm != null){
            frontForm.processKeyEvent(); 
        } else {  
            // Without a focus, the first selectable component takes it and the tooltip timer
            // starts.
            if (focus == null) {
                Vector v = getAllCanSelected(this, null);  
                if (v.size() > 0) {
                    focus = (XComponent)v.firstElement(); 
                    altBeginTime = XCanvas.curMillis;
                }
            } 
            if(xcanvas.isPressed()) {
                // A key press ends the pointer-tap tooltip mode, so the focused item's alt text
                // shows again.
                isPressed = false;//按键后提示框显示 alt
                Vector v = getAllCanSelected(this, null); 
                // This local shadows the pageHeight field and is rebuilt from the last paint
                // position, because the scroll may have changed since draw stored the field.
                int pageHeight = lastPaintY + p.curLineHeight - curDrawY; //翻页
                // It stays -1 when none of the four direction keys is pressed, which sends control
                // to the soft-key and hotkey branch.
                byte keyDirection = -1;
                if (xcanvas.isPressed(XCanvas.MASK_UP)) { //上
                    keyDirection = DIRECTION_UP; 
                } else if (xcanvas.isPressed(XCanvas.MASK_DOWN)) { //下
                    keyDirection = DIRECTION_DOWN; 
                } else if (xcanvas.isPressed(XCanvas.MASK_LEFT)) { //左
                    // With isDrawTitalA set, left and right switch tiles on the canvas and consume
                    // the key instead of moving the focus.
                    if (isDrawTitalA) {
                        xcanvas.doTile(XCanvas.MASK_LEFT);
                        xcanvas.resetKey();
                        return;
                    }
                    keyDirection = DIRECTION_LEFT; 
                } else if (xcanvas.isPressed(XCanvas.MASK_RIGHT)) { //右
                    if (isDrawTitalA) {
                        xcanvas.doTile(XCanvas.MASK_RIGHT);
                        xcanvas.resetKey();
                        return;
                    }
                    keyDirection = DIRECTION_RIGHT; 
                }
                // Down and right go to the next-item branch. Up goes to the previous-item branch,
                // and so does left unless the focus is an XInput; every other key, including left
                // on an XInput, reaches the soft-key, hotkey and forwarding branch.
                if ((keyDirection != DIRECTION_DOWN) && (keyDirection != DIRECTION_RIGHT)) {
                    if ((keyDirection != DIRECTION_UP) 
                            && (focus instanceof XInput || keyDirection != DIRECTION_LEFT)) {
                        if (xcanvas.isPressed(XCanvas.MASK_SOFTRIGHT) && unBack == 0) { //返回键
                            // The key is consumed even when none of these conditions holds and the
                            // form stays open.
                            if (isback || !isFullScreen() || backForm != null) {
                                cancel();         
                            } 
                            xcanvas.resetKey();
                        } else {
                            // Without a focus there is nothing to receive hotkeys or keys.
                            if (focus == null) {
                                return;
                            }
                            
                            // -1 means the canvas reports no key mask for this press.
                            int keyMask = xcanvas.getKeyMask();//获取按键标识
                            if(keyMask != -1){
                                for (int i = 0; i < v.size(); i++) { //循环---选项控件列表
                                    XComponent tmpxc = (XComponent)v.elementAt(i);
                                    if (tmpxc instanceof XAction) {
                                        XAction tmpxa = (XAction)tmpxc;
                                        // hotKey - '0' maps the characters '0' to '9' to masks 0 to
                                        // 9. A match focuses the action, runs it and scrolls it
                                        // into view.
                                        if (tmpxa.hotKey - '0' == keyMask 
                                                || tmpxa.hotKey=='*' && keyMask==XCanvas.MASK_STAR 
                                                || tmpxa.hotKey=='#' && keyMask==XCanvas.MASK_POUND) { //热键相等
                                            // The loop keeps going after a match, so every action
                                            // sharing the hotkey runs in list order, and the last
                                            // one ends up focused.
                                            focus = tmpxa;           
                                            tmpxa.processAction();
                                            // Same scroll-into-view rule as setFocus, based on the
                                            // action's y from the last paint.
                                            if(tmpxa.y < viewY) {
                                                curDrawY += viewY - tmpxa.y;
                                            }
                                            if(tmpxa.y > viewY + viewH) {
                                                curDrawY -= (tmpxa.y - (viewY + viewH) + Para.fontH);
                                            }
                                            xcanvas.resetKey();
                                        }
                                    }
                                }
                            } 
                            // The focused item gets the key only if its top edge lies inside the
                            // view area, so an item scrolled out of sight cannot be edited blind.
                            if (focus != null && (focus.y >= viewY && focus.y <= viewY + viewH)){ //在框架内
                                focus.processKeyEvent(); 
                            }  
                        }
                    } else {
                        // indexOf returns -1 for a focus not in the list, which makes preIndex -2
                        // and takes the scroll-only path below.
                        int preIndex = v.indexOf(focus) - 1; 
                        if (preIndex >= 0) {
                            XComponent preE = null;
                            if(focus != null) {
                                // getNeighbour may choose a target by position; the list order is
                                // only the fallback.
                                preE = focus.getNeighbour(focus, keyDirection);                            
                            }
                            // Up with no neighbour scans backwards for the nearest item whose y
                            // differs from the focus, skipping items on the same row.
                            if(preE == null && keyDirection == DIRECTION_UP){
                                XComponent nextEe = null;  
                                for(int scanIndex = preIndex; scanIndex >= 0;scanIndex--) {
                                    nextEe = (XComponent)v.elementAt(scanIndex);
                                    if (nextEe.y != focus.y) {
                                        preE = nextEe;
                                        break;
                                    }
                                }
                            }
                            // Left, or up when every earlier item shares the focus row, falls back
                            // to the item just before the focus.
                            if(preE == null) {
                                preE = (XComponent)v.elementAt(preIndex);
                            }
                            // An item whose height was never set counts as one text line plus 2
                            // pixels.
                            int preH = (preE.height == Short.MIN_VALUE) ? Para.fontH + 2 : preE.height;
                            
                            // A target that is already fully visible takes the focus with no
                            // scrolling.
                            if (preE.y >= viewY 
                                    && preE.y + preH <= viewY + viewH) { 
                                focus = preE;
                                altBeginTime = XCanvas.curMillis;
                            } else {
                                // maxUp is how far the content is scrolled above the top; each
                                // press scrolls at most one line. Example: viewY 30 and curDrawY
                                // -10 give maxUp 40, so with fontH 16 curDrawY becomes 6.
                                int maxUp = viewY - curDrawY;
                                if (maxUp > 0) {
                                    int step = (maxUp < Para.fontH) ? maxUp : Para.fontH;  
                                    curDrawY += step; 
                                    // preE.y is from the last paint, so after moving by step its
                                    // bottom is at preE.y + preH + step. If any part becomes
                                    // visible, the focus moves, and over adds the extra scroll
                                    // needed to show its top, limited by the room left above.
                                    if (preE.y + preH > viewY  - step) {
                                        int over = viewY - step - preE.y;
                                        if (over > 0) {
                                            int rest = viewY - curDrawY;
                                            curDrawY += over < rest ? over : rest;
                                        }
                                        focus = preE; 
                                        altBeginTime = XCanvas.curMillis;
                                    }
                                }
                                
                            }
                        } else {
                            // On the first item, or with no focus, up only scrolls one line toward
                            // the top.
                            int maxUp = viewY - curDrawY;
                            if (maxUp > 0) {
                                curDrawY += (maxUp < Para.fontH) ? maxUp : Para.fontH;
                            }
                           
                        } 
                        // Content shorter than the view is pinned to the top whatever the keys
                        // did.
                        if (pageHeight < viewH) {
                            curDrawY = viewY;
                        }
                    }
                } else {
                    // A focus missing from the list gives index 0, so down and right start at the
                    // first item.
                    int nextIndex = v.indexOf(focus) + 1;//当前选项
                    if (nextIndex < v.size()) { //有下一个选项
                        XComponent nextE = null; 
                        if(focus != null) {
                            nextE = focus.getNeighbour(focus, keyDirection);
                        } 
                        if(nextE == null && keyDirection == DIRECTION_DOWN){
                            XComponent nextEe = null;  
                            for(int scanIndex = nextIndex; scanIndex < v.size();scanIndex++) {
                                nextEe = (XComponent)v.elementAt(scanIndex);
                                // Down with no neighbour skips items on the focus row and takes
                                // the first item below it in list order.
                                if (nextEe.y != focus.y) {
                                    nextE = nextEe;
                                    break;
                                }
                            }                             
                        } 
                        if(nextE == null) {
                            nextE = (XComponent)v.elementAt(nextIndex);     
                        }
                        // An unset height counts as one text line plus 2 pixels, as in the
                        // previous-item branch.
                        int nextH = (nextE.height == Short.MIN_VALUE) ? Para.fontH + 2 : nextE.height;  
                        if (nextE.y >= viewY 
                                && nextE.y + nextH <= viewY + viewH) { 
                            focus = nextE;
                            altBeginTime = XCanvas.curMillis;
                        } else {
                            // maxDown is the content still hidden below the view. Example: viewY
                            // 30, viewH 100, pageHeight 250 and curDrawY 30 give 150; one step of
                            // 16 moves curDrawY to 14.
                            int maxDown = curDrawY - viewY + pageHeight - viewH;
                            if ( maxDown > 0) {//超过一页，向下翻页
                                int step = (maxDown < Para.fontH) ? maxDown : Para.fontH;
                                curDrawY -= step;  
                                // After the scroll the target's top is at nextE.y - step; if that
                                // is above the view bottom the target becomes the focus, and over
                                // scrolls further until its bottom fits, within the room left.
                                if (nextE.y < viewY + viewH + step) { //边框线没到底
                                    int over = nextE.y + nextH - (viewY + viewH + step);
                                    if (over > 0) { //底部超出框线
                                        int rest = curDrawY - viewY + pageHeight - viewH;
                                        curDrawY -= (over < rest) ? over : rest;
                                    }
                                    focus = nextE; //下一个选项控件
                                    altBeginTime = XCanvas.curMillis;
                                }
                            }
                            
                        }
                        
                    } else {
                        // On the last item, down or right only scrolls one line further down.
                        int maxDown = curDrawY - viewY + pageHeight - viewH;
                        if ( maxDown > 0) {
                            curDrawY -= (maxDown < Para.fontH) ? maxDown : Para.fontH;
                        }
                    }
                    
                    if (pageHeight < viewH) {
                        curDrawY = viewY;
                    }
                }
                // The next draw reads its start position from p, so the new offset is copied in at
                // once.
                p.drawY = (short)curDrawY;
                
             
                // Consumed here so the same press is not handled again on the next frame.
                xcanvas.resetKey();
    
            }
        }
    }
    /**
     * True from a pointer press until the next key press; while it is set, the tooltip shows the
     * tap hint for 1 to 5 seconds.
     */
    boolean isPressed = false;
    /**
     * The tap hint mode is set before the operation check, so it changes even when input is off.
     * Regions are tested in order: the top strip switches tiles, the left soft-key area presses
     * the focused item, the right one closes the form, and anywhere else hit-tests the selectable
     * components.
     */
    public void pointerPressed(int x,int y){ 
        isPressed = true;
        if (operation) {   
            if (frontForm != null) { 
                frontForm.pointerPressed(x, y);
            } else { 
                Vector v = getAllCanSelected(this, null);
                // As on the key path, the first selectable item gets the focus if there is none,
                // but the tooltip timer restarts only for an XAction.
                if (focus == null && v.size() > 0) {
                    focus = (XComponent)v.firstElement();
                    if (focus instanceof XAction) {
                        altBeginTime = XCanvas.curMillis;
                    }
                } 	
                if(pointerDir(x,y) == 0){
                    xcanvas.doTile(XCanvas.MASK_LEFT);
                } else if(pointerDir(x,y) == 1){
                    xcanvas.doTile(XCanvas.MASK_RIGHT);
                } else if(pointerInSOrC(x, y) == 0){ 
                    if (focus != null) {
                        focus.pointerPressed(x,y);
                    }
                } else if(pointerInSOrC(x, y) == 1){
                    if (isback || !isFullScreen() ||backForm != null) { 
                        cancel();         
                    } 
                } else {
                    XComponent sureF = null; 
                    XComponent pointerE = null;
                    // When boxes overlap, the last hit in list order wins.
                    for (int i = 0; i < v.size(); i++) {
                        pointerE = (XComponent)v.elementAt(i);
                        if (pointerE.pointerInBox(x,y)) {
                            sureF = pointerE;
                            if (sureF instanceof XAction) {
                                altBeginTime = XCanvas.curMillis;
                            }
                        }
                    }
                    // A first tap only moves the focus; tapping the item that already has the
                    // focus passes the press on to it.
                    if (sureF == focus && focus != null) {
                        focus.pointerPressed(x,y);
                    }
                    
                    if (sureF != null) { 
                        focus = sureF;
                    }
                    
                    // A drag can start only when the content is taller than the view and the press
                    // did not land on an XAction; the start y and offset are kept for
                    // pointerDragged.
                    if (pageHeight > viewH) {
                        boolean onAction = (sureF != null && sureF instanceof XAction);
                        if (!onAction) {                           
                            this.moveScrollY = y;                         
                            startDragY = y;
                            startDragCurDrawY = curDrawY;
                        }
                    }
                    
                }
               
            }
        }  
    }
    
    /**
     * Drag anchor: the press y and the curDrawY at that moment, -1 when no drag is active.
     */
    private int startDragY = -1 , startDragCurDrawY = -1;
    public void pointerReleased(int x,int y){ 
        if (frontForm != null) { 
            frontForm.pointerReleased(x, y);
        } else { 
            // Clearing the anchors ends the drag, so further pointerDragged calls change nothing.
            moveScrollY = -1;
            startDragY = -1;

            startDragCurDrawY = -1;
        }
        
    }
    
    /**
     * The offset follows the pointer from the anchor and is clamped between viewY at the top and
     * viewY - (pageHeight - viewH) at the bottom. Example: viewY 30, viewH 100 and pageHeight 250
     * allow -120 to 30; a drag from y 200 to 150 starting at 30 gives -20.
     */
    public void pointerDragged(int x, int y) {
        if (frontForm != null) {
            frontForm.pointerDragged(x, y);
        } else { 
            if (moveScrollY != -1 && startDragY != -1) {        
                // p.drawY is not set here, because draw copies curDrawY into p at the start of
                // every frame.
                curDrawY = startDragCurDrawY + (y - startDragY); 
                if (curDrawY > viewY)
                    curDrawY = viewY;
                if (pageHeight > viewH) {
                    if (curDrawY < viewY - (pageHeight - viewH))
                        curDrawY = viewY - (pageHeight - viewH);
                } else {
                    curDrawY = viewY;
                } 
            }
        }
    }
    
    /**
     * Returns 0 on the scroll thumb, 1 on the track above it and 2 below it, inside the strip
     * between x + width - 11 and x + width, or -1 elsewhere. The thumb values come from the last
     * draw.
     */
    public int pointerInScorll(int xp,int yp){
        if(xp > (x + width - 6 - 5) && yp > viewY + 4 + scorllY && xp < (x + width) && yp < viewY + 4+ scorllY + scorllH){
            return 0;
        } else if(xp > (x + width - 6 - 5) && xp  < (x + width) && yp > viewY + 4 && yp < viewY + 4+ scorllY ){
            return 1;
        } else if(xp > (x + width - 6 - 5) && xp  < (x + width) && yp > viewY + 4 + scorllY + scorllH && yp < viewY + viewH){
            return 2;
        }
        return -1;
    }
    
    /**
     * Returns 0 for the bottom-left soft-key strip, from x 14 to 14 + 2 * fontW, and 1 for the
     * bottom-right strip, from screenW - 14 - 2 * fontW to screenW - 5. Both strips are fontH high
     * at the screen bottom, and their edges are excluded.
     */
    public byte pointerInSOrC(int xp,int yp) {
        if( xp > 14 && yp > (XCanvas.screenH - Para.fontH) 
                && xp < 14 + Para.fontW * 2 && yp < XCanvas.screenH) {
            return 0; //左软键范围
        } else if(xp > XCanvas.screenW - 14 - Para.fontW * 2
                && yp > XCanvas.screenH - Para.fontH
                && xp < XCanvas.screenW - 5 && yp < XCanvas.screenH) { 
            return 1;
        }
        return -1;
    }
    
    /**
     * The top strip, fontH + 2 high, is split at the screen middle: 0 for the left half and 1 for
     * the right. The exact middle column and the zero row and column give -1.
     */
    public byte pointerDir(int xp,int yp) {
        if(xp > 0 && yp > 0 && xp < (XCanvas.screenW >> 1) && yp < Para.fontH +2){
            return 0;//左
        } else if(xp > (XCanvas.screenW >> 1) && yp > 0 && xp < XCanvas.screenW && yp < Para.fontH +2){
            return 1;//右
        }
        return -1;
    }
    
    /**
     * Besides dropping the focus, it stops the per-frame run script, runs the close script, clears
     * the canvas back image and resets the lifecycle timer. cancel and disap both call it.
     */
    public void clearFocus() {
        focus = null;
        isRun = false;
        if(closeRun != null) getInp().callSub(closeRun);   
        XCanvas.backImage = null;
        this.startTime = 0;
    }
    //初始化，选择第一个控件
    public void initFocus() {
        // Also resets the scroll to the top, so a reopened form starts unscrolled.
        Vector v = getAllCanSelected(this, null);
        if (v.size() > 0) {
            focus = (XComponent)v.firstElement();
            altBeginTime = XCanvas.curMillis;
        } 
        curDrawY = viewY;
    } 
    
    /**
     * Expects the parser on the form's start tag. The recorded depth lets the loop below find this
     * form's own end tag, since nested forms use the same tag name.
     */
    public void parse(KXmlParser parser) throws Exception {
        depth = parser.getDepth();
        // Short.MIN_VALUE marks a coordinate that was not given, so the form is centred on that
        // axis later.
        int attX = Short.MIN_VALUE ;
        int attY = Short.MIN_VALUE ;
        String attName, attValue;
        int attCount = parser.getAttributeCount();      
        for (int i = 0; i < attCount; i++) {
        	// Each attribute has its own try, so a bad value only skips that attribute after
        	// printing the stack trace.
        	try{
            attName = parser.getAttributeName(i);
            attValue = parser.getAttributeValue(i);
            if (attName.equals("nm")) {
                elementName = attValue;
            } else if (attName.equals("tl")) {
                title = attValue;
            } else if (attName.equals("dtl")) {
                // The presence of dtl is enough; its value is never read. The s and isback
                // attributes work the same way.
                isDrawTitalA = true;
            } else if (attName.equals("pic")) {
                int picIndex = Integer.parseInt(attValue);
                setImage(picIndex);
            } else if (attName.equals("w")) {//外部框架宽度
                if (attValue.indexOf('%') >= 0) {
                    attValue = attValue.trim() ;
                    // Example: "50%" with a game width of 240 gives 120. Percent and plain values
                    // alike are scaled again by the font rule below.
                    width = (short)(Short.parseShort(attValue.substring(0, attValue.length() - 1)) * xcanvas.getGameW() / 100);
                } else {
                    width = Short.parseShort(attValue);
                }
                
            } else if (attName.equals("h")) {//外部框架高度
                if (attValue.indexOf('%') >= 0) {
                    attValue = attValue.trim() ;
                    height = (short)(Short.parseShort(attValue.substring(0, attValue.length() - 1)) * xcanvas.getGameH() / 100);
                } else {
                    height = Short.parseShort(attValue);
                }
            } else if (attName.equals("x")) {//X坐标
                if (attValue.indexOf('%') >= 0) {
                    attValue = attValue.trim() ;
                    attX = Short.parseShort(attValue.substring(0, attValue.length() - 1)) * xcanvas.getGameW() / 100;
                } else {
                    attX = Short.parseShort(attValue);
                }
                
            } else if (attName.equals("y")) {//Y坐标
                if (attValue.indexOf('%') >= 0) {
                    attValue = attValue.trim() ;
                    attY = Short.parseShort(attValue.substring(0, attValue.length() - 1)) * xcanvas.getGameH() / 100;
                } else {
                    attY = Short.parseShort(attValue);
                }
            } else if (attName.equals("pl")) {
                this.place = attValue;
            } else if (attName.equals("run")) { 
                this.run = attValue;
                isRun = true;
            } else if (attName.equals("ob")) {
                onBack.append(attValue);
            } else if (attName.equals("lc")) { 
                lifecycle = attValue;          
            } else if (attName.equals("ub")) {
                unBack = Integer.parseInt(attValue);
            }else if (attName.equals("type")) {
                type = attValue;
            }else if (attName.equals("open")) {
                 openRun = attValue;
                 isopen = true;
            }else if (attName.equals("close")) {
                closeRun = attValue;
            }else if(attName.equals("s")){//用于全屏窗体后面是否显示
                this.isShowFBack = true;
            }else if(attName.equals("isback")){//显示返回键
                this.isback = true;
            }
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }     
        // "sm" overrides any size and position given: 80% of the game width, one line plus 4
        // pixels high, starting 10% in. Because operation is static, it switches input off for
        // every form.
        if (type != null) {
            if (type.equals("sm")) {
                attX = xcanvas.getGameW() * 10 / 100;//顶部显示
                attY = 2;
                width = (short)(xcanvas.getGameW() * 80 / 100);
                height = (short)(Para.fontH + 4);
                operation = false;
            } else if (type.equals("main")) {
                isMain = true;
            }
        }
        // A missing size defaults to the full game area; such forms skip the font scaling below.
        if(width == Short.MIN_VALUE) width = (short)xcanvas.getGameW();
        if(height == Short.MIN_VALUE) height = (short)xcanvas.getGameH();
        
        // The width is scaled for a base character width of 12: 22 pixels stay fixed and the rest
        // scales by Para.fontW / 12. Example: 200 with fontW 16 gives 22 + 178 * 16 / 12 = 259.
        if (width != xcanvas.getGameW()) {
            width = (short)(22 + ((width - 4 - 2 - 16) * Para.fontW / 12));
        }
        // The height keeps 8 pixels plus 2 per 14-pixel unit fixed and scales the rest by
        // Para.fontH / 12. Example: 120 with fontH 16 gives errorh 8 and 8 + 16 + 96 * 16 / 12 =
        // 152.
        if (height != xcanvas.getGameH()) {
            int errorh = (height- 4 - 4)/14;
            height = (short)(8 +  errorh* 2 + ((height - 4 - 4 - errorh * 2) * Para.fontH / 12));
        }
        // A missing coordinate centres the form, using the size after scaling.
        if(attX == Short.MIN_VALUE ) attX =(xcanvas.getGameW() - width) >> 1;// 未指定时居中
        if(attY == Short.MIN_VALUE ) attY = (xcanvas.getGameH() - height) >> 1;
        
          // "ld" overrides any x and y, placing the form 2 pixels from the left and bottom edges
          // of the screen.
          if (place != null && place.equals("ld")) {
              attX = 2;
              attY = XCanvas.screenH - height - 2;
        }
        // The font scaling can push a form past the game area; such a form is shrunk to leave a
        // 2-pixel margin and moved to that margin.
        if (!isFullScreen()) {//调整边界大小
            if (width> xcanvas.getGameW()) {
                width= (short)(xcanvas.getGameW() - 4);
                attX= 2;
            }
            if (height> xcanvas.getGameH()) {
                height= (short)(xcanvas.getGameH() - 4);
                attY= 2;
            }
        }
        
        
        XForm xform;
        // Reads events until the end tag of a form element at this form's own depth; end tags of
        // nested forms sit deeper and do not stop it.
        do {
            parser.next();  
            String s = parser.getName();  
            String tmps;
            parseText(parser); 
            if (parser.getEventType() == KXmlParser.START_TAG) {//解析子节点
                // A nested form shares this form's canvas and listener, parses itself recursively,
                // and is kept in hide_elmts instead of among the children.
                if (s.equals(XML_NAME)) { 
                    xform = new XForm(xcanvas, actionListener);
                    hide_elmts.addElement(xform);
                    xform.parse(parser);
                } else if (s.equals(UP_XML_NAME)) {
                    // The up element supplies panel w, h and t; the first character of t chooses
                    // the side.
                    havePanel = true;                    
                    tmps = parser.getAttributeValue(null, "w");
                    if (tmps != null) {
                        upW = Short.parseShort(tmps);
                    }  
                    
                    tmps = parser.getAttributeValue(null, "h");
                    if (tmps != null) {
                        upH = Short.parseShort(tmps);
                    } 
                    
                    tmps = parser.getAttributeValue(null, "t");
                    if (tmps != null) {
                        upType = (byte)tmps.charAt(0);
                    }                     
                    toEndTag(parser, s);
                } else if (s.equals(SCRIPT_XML_NAME)) {
                    // The text event after the script tag is taken as the source. A new
                    // Interpreter is created, so a second script element replaces the first, and
                    // ScriptLib ties the scripts to this form.
                    parser.next();
                    String scode = parser.getText();
                    inp = new Interpreter();
                    inp.loadFromString(scode);
                    inp.register(new ScriptLib(this));                
                    toEndTag(parser, s);
                } else {
                    // Any other tag is parsed as a child component by the container.
                    parseSon(parser);
                }   
                // require throws unless the parser now sits on the matching end tag, so a child
                // parser that stops elsewhere aborts the parse.
                parser.require(KXmlParser.END_TAG, null, s);
                
            }  
            if (parser.getEventType() == KXmlParser.END_TAG 
                    && parser.getName().equals(XML_NAME) 
                    && depth == parser.getDepth()) {
                break; 
            } 
        } while (true);
        

        // Placement waits until the children are read, because setLocation needs the panel side
        // and size from the up element.
        setLocation(attX, attY);
    }



    /**
     * True if this form or any form in front of it covers the screen, following the front chain.
     */
    public boolean frontHasFullScreen() {
        if (isFullScreen()) {
            return true;
        } else {
            if (frontForm != null) {
                return frontForm.frontHasFullScreen();
            } else {
                return false;
            }
        }
    }
   
    /**
     * Follows the front chain to the topmost form, which is the one that receives input.
     */
    public XForm getFrontestForm() {
        if (frontForm != null) {
            return frontForm.getFrontestForm();
        } else {
            return this;
        }
    }
    
    /**
     * Follows the back chain to its end, which may be a non-form XWindow such as the canvas.
     */
    public XWindow getBackEndForm() {
        if (backForm != null) {
            return backForm.getBackEndForm();
        } else {
            return this;
        }
    }
    public XWindow getBackForm() {
        return backForm;
    }
    /**
     * Works on a copy so onBack keeps its parsed value for later closes. clearFocus runs first, so
     * the close script comes before the ob script. A main form exits the game, and a form with a
     * back form is then removed from the stack.
     */
    public void cancel(){
        StringBuffer tsb = new StringBuffer(onBack.toString());
        clearFocus();
        String back;
        if (tsb.length() != 0) {
            back = XAction.getFirstCmd(tsb, ':');
            getInp().callSub(back); //调用script里的节点，做返回前的一些操作
            String temp = XAction.getFirstCmd(tsb, ':');
            if ("0".equals(temp)) {
                return;
            }
        }
        if(isMain) {
            xcanvas.exitGame();
        } 
        if (backForm != null) {
            backForm.setFrontForm(null);  
        }
    }
    /**
     * Compares with the screen size, whereas parse sizes defaults from the game size, so a
     * default-sized form counts as full screen only when the two match.
     */
    public boolean isFullScreen() {
        return (width == XCanvas.screenW && height == XCanvas.screenH);
    }
    
    public XComponent getFocus(){
        return focus;
    }
    
    /**
     * Because operation is static, this switches input for every form; disabling it also locks the
     * canvas.
     */
    public void setOperation(boolean b) {
        operation = b;
        overCount = 0;
        XCanvas.setLock(!b);
    }
  
    /**
     * Searches only the front chain above this form, comparing getName with name, which must not
     * be null.
     */
    public XForm findFrontForm(String name) {
        XForm xf = getFrontForm();
        if (xf != null) {
            if (name.equals(xf.getName())) { 
                return xf;
            } 
            return xf.findFrontForm(name);  
        } else {
            return null;
        } 
    }
    
    /**
     * Starts at the canvas's front form, whichever form this is called on, so the whole stack is
     * searched.
     */
    public XForm findForm(String n) { 
        if (xcanvas.getFrontForm() != null) {
            return xcanvas.getFrontForm().findFormImpl(n);
        }
        return null;
    }
    
    /**
     * Matches names ignoring case. It checks this form first, then each hidden form depth-first,
     * then the front chain.
     */
    private XForm findFormImpl(String n){
        XForm nxf, tmp;
        if (elementName != null && elementName.toLowerCase().equals(n.toLowerCase())) {
            return this;
        }
        int len = hide_elmts.size();
        for (int i = 0; i < len; i++) {
            tmp = (XForm)hide_elmts.elementAt(i);
            nxf = tmp.findFormImpl(n);
            if (nxf != null) {
                return nxf;
            } 
        } 
        if (frontForm != null) {
            return frontForm.findFormImpl(n);
        } else {
            return null;
        }
    }
    
    /**
     * Derives the view area from the outer box. Example: x 10, y 20, 200 by 150 with a title and
     * fontH 16 gives viewY 36 and viewH 132; a bottom panel with upH 30 then gives viewH 102 and a
     * panel at (12, 138) that is 196 wide. A full-screen form also gives up fontH + 2 for the
     * soft-key row.
     */
    public void setLocation(int dx, int dy) {
        x = (short)dx;
        y = (short)dy; 
        viewX = x;
        viewW = width;
        viewY = y;
        viewH = height; 
        int aw = Para.fontH;
        if (title != null) {
            viewY += aw;
            viewH -= aw + 2;
        } 
        if(isFullScreen()) {
            viewH -= aw + 2;
        }
       
        // Top and bottom panels use upH from the up element and span the width; left and right
        // panels use upW and take the full view height. USERPANEL_NO changes nothing.
        switch (upType) { 
            case USERPANEL_TOP:  
                    viewH -= upH; 
                    upY = viewY;
                    viewY += upH;
                    upX = viewX;
                    upW = (short)(width - 2);  
                break;
            case USERPANEL_BOTTOM:
                    viewH -= upH; 
                    upX = (short)(x + 2);
                    upY = (short)(viewY + viewH);
                    upW = (short)(width - 4); 
                break;
            case USERPANEL_LEFT:
                    upX = viewX;
                    viewX += upW;
                    viewW -= upW;
                    upY = viewY;
                    upH = viewH; 
                break;
            case USERPANEL_RIGHT:
                    viewW -= upW;
                    upX =(short) (viewX + viewW);
                    upY = viewY;
                    upH = viewH; 
                break;
        }  
        
        // Full-screen and isShowFBack forms pull the view in by 4 pixels at the left, top and
        // bottom. The width shrinks by 12 only when there is a title.
        if (isFullScreen() || isShowFBack) {//全屏或仅显示背景时视图区内缩
            viewX += 4;
            if (title != null) {
                viewW -= 12;
            }
            viewY += 4;
            viewH -= 8;
        }

        // Any layout change resets the scroll to the top.
        curDrawY = viewY;
    } 
    
    /**
     * Links the new front form back to this one and marks it open, so its open script runs on its
     * next draw. For place "fw" it goes 10 pixels right of and below this form's focus, moved left
     * by its width if it would overflow and up to stay above the bottom row. Example: focus (100,
     * 50), an 80 by 60 form and a 240 by 320 screen give (110, 60).
     */
    public void setFrontForm(XForm xc) {
        if(xc != null) {
            xc.backForm = this;
            isBuffer = true;
            xc.isopen =true;
            if(xc.place != null && xc.place.equals("fw") && getFocus() != null) {
                int fx = getFocus().x;
                int fy = getFocus().y;
                int x1 = fx+10;
                int x2 = x1 - xc.width;
                int y1 = fy + 10;
                int y2 = XCanvas.screenH - 16-3-4 - xc.height;
                int dx=x1 + xc.width <= XCanvas.screenW ? x1 : x2;
                int dy=y1 < y2 ? y1 : y2;
                if(dx < 0) dx = 0;
                if(dy < 0) dy = 0;
                xc.setLocation(dx, dy);
            }
            // Any form that was in front of the new form is dropped, so it arrives as the top of
            // the stack.
            xc.setFrontForm(null);
        }
        frontForm = xc;
    }
    public XForm getFrontForm() {
        return frontForm;
    }
    
    /**
     * Sets the back window's frontForm field directly, so unlike setFrontForm no open script is
     * armed and no placement happens.
     */
    public void setBackForm(XWindow xf) {  
        if(xf != null) {
            if (xf instanceof XCanvas) {
                ((XCanvas)xf).frontForm = this;
            } else if (xf instanceof XForm) {
                ((XForm)xf).frontForm = this;
            }
        } 
        backForm = xf;
    }
 
    public boolean getOperation() {
        return operation;
    }

    
    
    /**
     * Scrolls so the new focus is visible, using its y from the last paint. Example: viewY 30 and
     * y 10 add 20 to curDrawY; a y of 0 or less is left alone at the top.
     */
    public void setFocus(XComponent xc) {
        focus = xc;
        if(xc != null) {
            if(xc.y > 0 && xc.y < viewY) {
                curDrawY += viewY - xc.y;
            }
            if(xc.y > viewY + viewH) {
                curDrawY -= (xc.y - (viewY + viewH) + Para.fontH);
            }
        }
    }

    /**
     * Created on first use with blank source, so callSub can be called on forms that had no script
     * element.
     */
    public Interpreter getInp() {
        if (inp == null) { 
            inp = new Interpreter();
            inp.loadFromString(" ");
            inp.register(new ScriptLib(this));              
        }
        return inp;
    }
     
    public void pAction( XComponent xc,String option) {
        if (actionListener != null)
            actionListener.action(xc, option);
        
    }
    
    /**
     * Removes this form from the stack, joining the form behind it directly to the form in front
     * of it, and runs the close script on the way.
     */
    public void disap() {
        XWindow back = getBackForm();
        XForm front = getFrontForm();
        clearFocus();
        if (back != null) {
            back.setFrontForm(front);
        }
        setFrontForm(null);
    }
   
}
