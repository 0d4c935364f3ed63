/*
 * Editable input item. It draws like an action but at least four character widths wide, with a
 * border, and its action opens a system TextBox instead of notifying the form. The input listens
 * to that box: commandAction stores the new text on OK and returns the display to the canvas
 * either way.
 */
package xmlui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/** 输入框(i): 文字是输入的值; 确定键打开文本框编辑, 左键删去最后一个字 */
public class XInput extends XAction implements CommandListener {
    static final Command CMD_OK = new Command("确定", Command.OK, 1);
    static final Command CMD_CANCEL = new Command("取消", Command.BACK, 1);

    public XInput(XComponent parents) {
        super(parents);
    }

    /** 画成至少四个字宽的框 */
    public Para draw(Graphics g, Para p) {
        p = super.draw(g, p);
        // Example: with fontW 12, a drawn width of 30 grows to 48 and the cursor moves 18 further
        // right.
        if (width < Para.fontW * 4) {
            p.drawX += Para.fontW * 4 - width;
            width = (short) (Para.fontW * 4);
        }
        g.setColor(getCurForm().getFocus() == this ? COLOR_FOCUS_BOX : COLOR_NORMAL);
        g.drawRect(x, y, width - 1, height - 1);
        return p;
    }

    public void processKeyEvent() {
        XCanvas c = getCurForm().xcanvas;
        // LEFT is consumed here; any other key falls through to the inherited action keys.
        if (c.isPressed(XCanvas.MASK_LEFT)) {
            c.resetKey();
            if (text != null && text.length() > 0) {
                text = text.substring(0, text.length() - 1);
            }
        } else {
            super.processKeyEvent();
        }
    }

    /** 打开文本框编辑值 */
    public void processAction() {
        // The TextBox holds up to 256 characters, with alt as its title and the current text as
        // its starting value.
        TextBox tb = new TextBox(alt, text, 256, TextField.ANY);
        tb.addCommand(CMD_OK);
        tb.addCommand(CMD_CANCEL);
        tb.setCommandListener(this);
        Display.getDisplay(getCurForm().xcanvas.midlet).setCurrent(tb);
    }

    /** 确定保存新值, 两者都回到画布 */
    public void commandAction(Command c, Displayable d) {
        if (c == CMD_OK) {
            text = ((TextBox) d).getString();
        }
        XCanvas canvas = getCurForm().xcanvas;
        Display.getDisplay(canvas.midlet).setCurrent(canvas);
    }
}
