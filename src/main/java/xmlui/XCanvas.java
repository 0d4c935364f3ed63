/*
 * Full-screen MIDP canvas that sits at the bottom of a chain of XForm windows and drives their
 * drawing, input and enable state. Each paint refreshes the static screen size, clock and
 * counters, calls the subclass's paintA, draws the front form, counts frames per second, calls
 * paintB, then clears the one-frame key latch and runs the lock timeout. Keys are kept as two
 * bitmasks indexed by the MASK_* constants: keyFlag holds keys currently down and keyFlagIm keeps
 * what was down at the last press until the next paint. Pointer events go to the front form in
 * game coordinates, or to the *A hooks when no form is shown.
 */
package xmlui;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/** 基础的窗体对象
 *   窗体可设置主窗体
 */
public abstract class XCanvas extends FullCanvas implements XWindow {

    /** 全局资源
     * 图片、音乐
     */
    private ResManager resManager = null;
    /**
     * 屏幕宽度
     */
    public static int screenW = 176;
    /**
     * 屏幕高度
     */
    public static int screenH = 240;
    /**
     * 当前时间
     */
    public static long curMillis = 0;
    /**
     * Hold-repeat window in milliseconds that isPressed(byte) measures against curMillis.
     */
    public static final int PRESSED_DELAY = 1000;
    /**
     * Set from curMillis, which is only refreshed in paint, so it holds the time of the last
     * paint, not the moment of the key press.
     */
    long pressed_start = 0;
    /**
     * Static, so the lock is shared by every canvas instance and by the static setLock.
     */
    private static boolean isLock = false;
    /**
     * Counted in paint calls, not milliseconds: processOverTime re-enables a form after this many
     * consecutive paints.
     */
    private static final int OVER_TIME = 500;
    /**
     * Three key-code variants per soft key; keyPressed and keyReleased map each variant to the
     * same MASK_SOFTLEFT or MASK_SOFTRIGHT bit.
     */
    public static final int KEY_SOFTKEY1 = -6;
    public static final int KEY_SOFTKEY2 = -7;
    public static final int m2KEY_SOFTKEY1 = -21;
    public static final int m2KEY_SOFTKEY2 = -22;
    public static final int m600KEY_SOFTKEY1 = 21;
    public static final int m600KEY_SOFTKEY2 = 22;
    /** 主窗体
     */
    XForm frontForm;
    /**
     * True while the left soft key is held; keyPressed sets it and keyReleased clears it.
     */
    public boolean isShowG;
    /**
     * MIDlet
     */
    public MIDlet midlet;
    public static Image bufImg = null;
    public static Graphics bufImg_g = null;
    public static Image backImage;
    public byte isConnectUi;
    public byte uiResult = -1;
    public static boolean isShwoImage = true;
    public static String nowbase;
    public static int mainCount;
    public static String vistname;

    /**
     * 构造函数
     * @param m MIDlet
     */
    public XCanvas(MIDlet m) {
        midlet = m;
        // Full-screen mode, so getWidth and getHeight report the whole display; paint copies them
        // into screenW and screenH.
        this.setFullScreenMode(true);
    }

    /**
     * 得到画布横坐标
     * @return 横坐标
     */
    public int getGameX() {
        // Offset added to pointer coordinates and applied as a translation around form drawing;
        // both stay zero unless a subclass overrides this and getGameY.
        return 0;
    }

    /**
     * 得到画布纵坐标
     * @return 纵坐标
     */
    public int getGameY() {
        return 0;
    }

    /**
     * 得到画布宽度
     * @return 当前窗体宽度
     */
    public int getGameW() {
        return getWidth();
    }

    /**
     * 得到画布高度
     * @return 当前窗体高度
     */
    public int getGameH() {
        return getHeight();
    }
    
    /**
     * Start time of the current one-second frame-counting window.
     */
    public long paintFormtime = 0;
    /**
     * count is the number of paints in the current window; frame holds the count of the last
     * completed window.
     */
    public int count,frame;

    public final void paint(Graphics g) {
        try {
            // The post-increment compares the old value, so the counter restarts at 0 once it
            // reaches Integer.MAX_VALUE.
            if (mainCount++ >= Integer.MAX_VALUE) {
                mainCount = 0;
            }
            // Static, so other code reads the size of the most recently painted canvas.
            screenW = getGameW();
            screenH = getGameH();
            curMillis = System.currentTimeMillis();

            paintA(g);


            // A zero count means a new window starts with this paint.
            if (count == 0) {
                paintFormtime = System.currentTimeMillis();
            }
            if (getFrontForm() != null) {
                // The form draws in its own coordinates; the translation is undone so that paintB
                // draws in screen coordinates.
                g.translate(getGameX(), getGameY());
                getFrontForm().draw(g, resManager);
                g.translate(-getGameX(), -getGameY());
            }
            count++;
            // Example: 30 paints within 1020 ms set frame to 30 and restart the count; the next
            // paint opens a new window.
            if (System.currentTimeMillis() - paintFormtime > 1000) {
                frame=count;
                count = 0;
            }
            paintB(g);

            // The latch is cleared only after the form has drawn, so a key pressed and released
            // between two paints is still seen for one frame.
            keyFlagIm = 0;

            processOverTime();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Counts consecutive paints in which the front form rejects input, using the shared
     * XForm.overCount; after OVER_TIME paints it re-enables the form and clears the lock. Any
     * paint where the form accepts input resets the count.
     */
    public void processOverTime() {
        if (getFrontForm() != null) {
            if (!getFrontForm().getOperation()) {
                if ((++XForm.overCount) >= OVER_TIME) {
                    getFrontForm().setOperation(true);
                    isLock = false;
                }
            } else {
                XForm.overCount = 0;
            }
        }
    }

    public static void setLock(boolean yn) {
        isLock = yn;
    }

    public boolean getLock() {
        return isLock;
    }

    /**
     * 关闭当前所有窗体
     */
    public void cancelAll() {
        // Walks from the frontest form back along getBackForm, detaching each form's front form;
        // the walk ends at this canvas, whose getBackForm returns null, after its own frontForm is
        // cleared.
        XWindow xf = getFrontestForm();
        while (xf != null) {
            xf.setFrontForm(null);
            xf = xf.getBackForm();
        }
    }

    /**
     * 返回是否能操作
     * @return boolean
     */
    public boolean canOperate() {
        // Input is allowed only when the static lock is off and there is either no front form or
        // the front form accepts operations.
        if (!isLock) {
            if ((getFrontForm() == null) || (getFrontForm().getOperation())) {
                return true;
            }
        }
        return false;
    }

    public abstract void doTile(byte tileid);

    public abstract void paintA(Graphics g);

    /**
     * 绘制系统图片
     * @param g 画笔
     */
    public void paintB(Graphics g) {
    }

    /**
     * 在画布上点击时处理函数
     */
    public final void pointerPressed(int x, int y) {
        // A subclass can consume the press by returning true from onGamePointerPressed; otherwise
        // the form receives coordinates shifted by the game offset.
        if (getFrontForm() != null) {

            if (onGamePointerPressed(x, y)) {
            } else {
                getFrontForm().pointerPressed(x - getGameX(), y - getGameY());
            }
        } else {
            pointerPressedA(x, y);
        }
    }

    /** 主窗体上点击处理函数
     * @param x 坐标
     * @param y 坐标
     */
    public void pointerPressedA(int x, int y) {
    }

    public boolean onGamePointerPressed(int x, int y) {
        return false;
    }

    /**
     * 在画布上释放点时处理函数
     */
    public final void pointerReleased(int x, int y) {
        if (getFrontForm() != null) {
            if (onGamePointerReleased(x, y)) {
            } else {
                getFrontForm().pointerReleased(x - getGameX(), y - getGameY());
            }
        } else {
            pointerReleasedA(x, y);
        }
    }

    /** 主窗体上释放点时处理函数
     * @param x 坐标
     * @param y 坐标
     */
    public void pointerReleasedA(int x, int y) {
    }

    public boolean onGamePointerReleased(int x, int y) {
        return false;
    }

    /** 拖拽事件
     * @param x 坐标
     * @param y 坐标
     */
    public final void pointerDragged(int x, int y) {
        // Drags have no onGame hook and always reach the front form when one exists.
        if (getFrontForm() != null) {
            getFrontForm().pointerDragged(x - getGameX(), y - getGameY());
        } else {
            pointerDraggedA(x, y);
        }
    }

    public void pointerDraggedA(int x, int y) {
    }

    public abstract void exitGame();

    public abstract void toHttpCon(String url, byte type);

    public abstract int getNowt();

    public abstract int getTiTotal();

    public abstract void uiConnect(XComponent xc, byte type, short id, boolean flag);

    public static final byte MASK_NUM0 = 0;
    public static final byte MASK_NUM1 = 1;
    public static final byte MASK_NUM2 = 2;
    public static final byte MASK_NUM3 = 3;
    public static final byte MASK_NUM4 = 4;
    public static final byte MASK_NUM5 = 5;
    public static final byte MASK_NUM6 = 6;
    public static final byte MASK_NUM7 = 7;
    public static final byte MASK_NUM8 = 8;
    public static final byte MASK_NUM9 = 9;
    public static final byte MASK_UP = 10;
    public static final byte MASK_DOWN = 11;
    public static final byte MASK_LEFT = 12;
    public static final byte MASK_RIGHT = 13;
    public static final byte MASK_FIRE = 14;
    public static final byte MASK_STAR = 15;
    public static final byte MASK_POUND = 16;
    public static final byte MASK_SOFTLEFT = 17;
    public static final byte MASK_SOFTRIGHT = 18;
    public static final byte MASK_CANCLE = 19;
    /**
     * 按键标示
     * 0-19 MASK_*
     */
    int keyFlag = 0;
    int keyFlagIm = 0;

    /**
     * 底层按键处理函数
     * 处理所有按键,缺省处理方栏、上下左右
     * @param keyCode 键值
     */
    public void keyPressed(int keyCode) {
        // Set by swallowKeysUntilRelease; every press is ignored until the next keyReleased.
        if (swallowKeys) {
            return;
        }
        // Starts the hold-repeat window for isPressed(byte).
        pressed_start = curMillis;
        isFirstDetect = true;
        switch (keyCode) {
            case KEY_SOFTKEY2:
            case m2KEY_SOFTKEY2:
            case m600KEY_SOFTKEY2:
                keyFlag |= 1 << MASK_SOFTRIGHT;
                break;
            case KEY_SOFTKEY1:
            case m2KEY_SOFTKEY1:
            case m600KEY_SOFTKEY1:
                keyFlag |= 1 << MASK_SOFTLEFT;
                isShowG = true;
                break;
            case -8://应该不是KEY_END
                keyFlag |= 1 << MASK_CANCLE;
                break;
            case KEY_POUND:
                keyFlag |= 1 << MASK_POUND;
                break;
            case KEY_STAR:
                keyFlag |= 1 << MASK_STAR;
                break;
            case KEY_NUM0:
                keyFlag |= 1 << MASK_NUM0;
                break;
            case KEY_NUM1:
                keyFlag |= 1 << MASK_NUM1;
                break;
            case KEY_NUM2:
                keyFlag |= 1 << MASK_NUM2;
                break;
            case KEY_NUM3:
                keyFlag |= 1 << MASK_NUM3;
                break;
            case KEY_NUM4:
                keyFlag |= 1 << MASK_NUM4;
                break;
            case KEY_NUM5:
                keyFlag |= 1 << MASK_NUM5;
                break;
            case KEY_NUM6:
                keyFlag |= 1 << MASK_NUM6;
                break;
            case KEY_NUM7:
                keyFlag |= 1 << MASK_NUM7;
                break;
            case KEY_NUM8:
                keyFlag |= 1 << MASK_NUM8;
                break;
            case KEY_NUM9:
                keyFlag |= 1 << MASK_NUM9;
                break;

        }
        // Direction and fire bits are added only when no digit bit is set, including a digit set
        // just above, so a digit key is never also recorded as a game action.
        if (!isNumKeyPressed()) {
            switch (this.getGameAction(keyCode)) {
                case UP:
                    keyFlag |= 1 << MASK_UP;
                    break;
                case DOWN:
                    keyFlag |= 1 << MASK_DOWN;
                    break;
                case LEFT:
                    keyFlag |= 1 << MASK_LEFT;
                    break;
                case RIGHT:
                    keyFlag |= 1 << MASK_RIGHT;
                    break;
                case FIRE:
                    keyFlag |= 1 << MASK_FIRE;
                    break;
            }
        }
        // Latches the whole held mask, so keys still down are copied to keyFlagIm too.
        keyFlagIm = keyFlag;
    }

    /**
     * 底层按键处理函数
     * 处理所有按键,缺省处理方栏、上下左右
     * @param keyCode 键值
     */
    public void keyReleased(int keyCode) {
        // Any release ends swallowing, even for a key that was not swallowed.
        swallowKeys = false;
        switch (keyCode) {
            case KEY_SOFTKEY2:
            case m2KEY_SOFTKEY2:
            case m600KEY_SOFTKEY2:
                keyFlag &= ~(1 << MASK_SOFTRIGHT);
                break;
            case KEY_SOFTKEY1:
            case m2KEY_SOFTKEY1:
            case m600KEY_SOFTKEY1:
                keyFlag &= ~(1 << MASK_SOFTLEFT);
                isShowG = false;
                break;
            case -8://应该不是KEY_END
                keyFlag &= ~(1 << MASK_CANCLE);
                break;
            case KEY_POUND:
                keyFlag &= ~(1 << MASK_POUND);
                break;
            case KEY_STAR:
                keyFlag &= ~(1 << MASK_STAR);
                break;
            case KEY_NUM0:
                keyFlag &= ~(1 << MASK_NUM0);
                break;
            case KEY_NUM1:
                keyFlag &= ~(1 << MASK_NUM1);
                break;
            case KEY_NUM2:
                keyFlag &= ~(1 << MASK_NUM2);
                break;
            case KEY_NUM3:
                keyFlag &= ~(1 << MASK_NUM3);
                break;
            case KEY_NUM4:
                keyFlag &= ~(1 << MASK_NUM4);
                break;
            case KEY_NUM5:
                keyFlag &= ~(1 << MASK_NUM5);
                break;
            case KEY_NUM6:
                keyFlag &= ~(1 << MASK_NUM6);
                break;
            case KEY_NUM7:
                keyFlag &= ~(1 << MASK_NUM7);
                break;
            case KEY_NUM8:
                keyFlag &= ~(1 << MASK_NUM8);
                break;
            case KEY_NUM9:
                keyFlag &= ~(1 << MASK_NUM9);
                break;

        }
        // Direction bits are cleared only when a bit at or above bit 10 is set in either mask;
        // otherwise there is nothing to clear.
        if (isOtherKeyPressed()) {
            switch (this.getGameAction(keyCode)) {
                case UP:
                    keyFlag &= ~(1 << MASK_UP);
                    break;
                case DOWN:
                    keyFlag &= ~(1 << MASK_DOWN);
                    break;
                case LEFT:
                    keyFlag &= ~(1 << MASK_LEFT);
                    break;
                case RIGHT:
                    keyFlag &= ~(1 << MASK_RIGHT);
                    break;
                case FIRE:
                    keyFlag &= ~(1 << MASK_FIRE);
                    break;

            }
        }
    }

    /**
     * Clears both the held keys and the latch; keys still physically down are not seen again until
     * pressed again.
     */
    public final void resetKey() {
        keyFlagIm = 0;
        keyFlag = 0;
    }

    private boolean swallowKeys = false;

    /**
     * Call this function if you want to stop processing keys until the next KeyRelease event.
     * 
     */
    public void swallowKeysUntilRelease() {
        // Swallowing starts only if a key is held; with no key down, the next press is handled
        // normally.
        if (keyFlag != 0) {
            swallowKeys = true;
        }
        resetKey();
    }

    public final void resestFlagIm() {
        keyFlagIm = 0;
    }
    boolean isFirstDetect = true;

    /**
     * Reports a key once, then suppresses it while held until PRESSED_DELAY has passed. Example:
     * press at 5000 ms; a query at 5000 returns true and clears isFirstDetect; at 5050 the latch
     * is clear and the gap is 50 ms, so it returns false; from 6000 ms the held bit returns true
     * on every query. The suppression applies only while a front form is shown.
     */
    public boolean isPressed(byte keyLabel) {
        long pressed_end = curMillis;
        if (pressed_end - pressed_start < PRESSED_DELAY && !isFirstDetect && frontForm != null && keyFlagIm == 0) {
            return false;
        }
        if (((keyFlagIm >>> keyLabel) & 1) == 1) {
            isFirstDetect = false;
            return true;
        }
        if (((keyFlag >>> keyLabel) & 1) == 1) {
            isFirstDetect = false;
            return true;
        }
        return false;
    }
    
    /**
     * True if any key is held or latched.
     */
    public final boolean isPressed() {
        return keyFlag != 0 || keyFlagIm != 0;
    }

    /**
     * 返回第一个按下键的掩码位
     * @return MASK_*，无按键时为-1
     */
    public final int getKeyMask() {
        // Returns the lowest set bit across both masks; for example, bits 2 and 10 set give 2, and
        // no bits set give -1.
        int keyMask = -1;
        for (int i = 0; i < 32; i++) {
            if ((keyFlag >> i & 1) != 0 || (keyFlagIm >> i & 1) != 0) {
                keyMask = i;
                break;
            }
        }
        return keyMask;
    }

    /**
     * 是否有数字键按下
     * @return boolean
     */
    public final boolean isNumKeyPressed() {
        // 0x3ff covers bits 0 to 9, the MASK_NUM0 to MASK_NUM9 digits.
        return (keyFlag & 0x3ff) != 0 || (keyFlagIm & 0x3ff) != 0;
    }

    /**
     * 是否有其它键按下
     * @return boolean
     */
    public final boolean isOtherKeyPressed() {
        // Masks off the digit bits, leaving bit 10 and up, which are the directions, fire, star,
        // pound, soft keys and cancel.
        return (keyFlag & ~0x3ff) > 0 || (keyFlagIm & ~0x3ff) > 0;
    }

    /** 设置全局资源
     * @param res ResManager
     */
    public void setRes(ResManager res) {
        resManager = res;
    }

    /**
     * 返回系统资源
     * @return ResManager
     */
    public ResManager getRes() {
        return resManager;
    }

    public XForm getFrontForm() {
        return frontForm;
    }

    /**
     * Marks the form open and running and links it back to this canvas; passing null only clears
     * the reference and leaves the old form's flags as they were.
     */
    public void setFrontForm(XForm form) {
        frontForm = form;
        if (form != null) {
            form.isopen = true;
            form.isRun = true;
            form.setBackForm(this);
        }
    }

    /**
     * The deepest form is found by the form chain itself, starting from this canvas's front form.
     */
    public XForm getFrontestForm() {
        if (frontForm != null) {
            return frontForm.getFrontestForm();
        } else {
            return null;
        }
    }

    /**
     * The canvas is the bottom of the chain, so it accepts no back form; getBackEndForm returns
     * the canvas and getBackForm returns null.
     */
    public void setBackForm(XWindow xf) {
    }

    public XWindow getBackEndForm() {
        return this;
    }

    public XWindow getBackForm() {
        return null;
    }

    /**
     * Passes the state to the front form, if any, and sets the static lock to its inverse, so
     * disabling also locks canvases that have no form.
     */
    public void setOperation(boolean operation) {
        if (frontForm != null) {
            frontForm.setOperation(operation);
        }
        setLock(!operation);
    }

    public abstract void toHttpCon(XComponent xc, String url, byte type, boolean post);

    /**
     * Same test as canOperate, but it reads the field instead of calling getFrontForm.
     */
    public boolean getOpeState() {
        if (!isLock) {
            if ((frontForm == null) || (frontForm.getOperation())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The search is delegated to the front form's chain; with no front form it returns null.
     */
    public XForm findForm(String name) {
        if (frontForm != null) {
            return frontForm.findForm(name);
        }
        return null;
    }

    /**
     * The front form's own name is checked before delegating; name must not be null while a front
     * form is set, because equals is called on it.
     */
    public XForm findFrontForm(String name) {
        if (frontForm != null) {
            if (name.equals(frontForm.getName())) {
                return frontForm;
            } else {
                return frontForm.findFrontForm(name);
            }
        } else {
            return null;
        }
    }
}
