/*
 * Game screen that also hosts the XML forms. loadForm parses a form, registers the game script
 * library on it and on its hidden forms, and hands custom panels back to this canvas. Actions from
 * forms arrive in action, which splits the op at the first ':' and then runs a script sub, fetches
 * a form over HTTP (optionally posting input values) or queues a UI request to the game server.
 * paintA clears the screen and, in game state 3, draws the NPC menu and baseForm. The static mc
 * and ni give other code one canvas and one server connection.
 */
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import xmlui.XAction;
import xmlui.XActionListener;
import xmlui.XCanvas;
import xmlui.XComponent;
import xmlui.XCustomPanel;
import xmlui.XForm;
import xmlui.XInput;

/** 游戏画布: 画游戏画面, 接收窗体的动作, 绘制窗体的用户面板 */
public class MainCanvas extends XCanvas implements XActionListener, XCustomPanel {
    /** 向游戏服务器请求界面, 消息体是界面 id (short) */
    public static final int UI_REQUEST = 0x0E000100;
    /**
     * Set by the constructor, so it refers to the most recently created canvas.
     */
    public static MainCanvas mc;
    /**
     * Created in the constructor from the MIDlet's Server property; its constructor starts the
     * sending thread.
     */
    public static NetInterface ni;
    /**
     * Drawn by paintA only while gameState is 3; null draws nothing.
     */
    public static UIMenu NPCMenu;
    public static boolean auctionFromUI;
    public static boolean auctionDirectSell;
    /** 配方只请求一次 */
    public static boolean haveFormula;
    public static byte packageSend;
    public UIForm baseForm;
    public int typeID;
    /**
     * 3 makes paintA draw NPCMenu and baseForm; other values show only the cleared screen.
     */
    byte gameState;
    byte npcSubState;
    byte auctionState;

    public MainCanvas(MIDlet m) {
        super(m);
        mc = this;
        ni = new NetInterface(m.getAppProperty("Server"));
    }

    /**
     * 解析窗体; 它和它的隐藏窗体都注册 MyScriptLib, 有用户面板的由画布绘制.
     * @return 不是窗体时为 null
     */
    public XForm loadForm(InputStream is) {
        XComponent xc = XComponent.parseXml(is, this, this);
        if (!(xc instanceof XForm)) {
            return null;
        }
        prepare((XForm) xc);
        return (XForm) xc;
    }

    private void prepare(XForm f) {
        // Added after any library already on the interpreter, and lookups go in registration
        // order.
        f.getInp().register(new MyScriptLib());
        if (f.getUsePanel()) {
            f.setUpAdapter(this);
        }
        // Recursion prepares hidden forms at any depth, since each hidden form's own hidden forms
        // are prepared too.
        Vector hide = f.getHideForms();
        for (int i = 0; i < hide.size(); i++) {
            prepare((XForm) hide.elementAt(i));
        }
    }

    /** 关闭所有界面窗体 */
    public void releaseUI() {
        cancelAll();
    }

    public void setGameState(byte state) {
        gameState = state;
    }

    public void setNPCSubState(byte state) {
        npcSubState = state;
    }

    public void setAuctionState(byte state) {
        auctionState = state;
    }

    /** 清屏; 状态 3 (NPC) 画 NPC 菜单和 baseForm */
    public void paintA(Graphics g) {
        // Fills the whole screen black on every frame, before anything else is drawn.
        g.setColor(0);
        g.fillRect(0, 0, screenW, screenH);
        if (gameState == 3) {
            if (NPCMenu != null) {
                NPCMenu.draw(g);
            }
            if (baseForm != null) {
                baseForm.draw(g);
            }
        }
    }

    public void exitGame() {
        midlet.notifyDestroyed();
    }

    /** 最前面窗体的后一窗体中带 dtl 的隐藏窗体, 即各标签页 */
    private Vector tabs() {
        Vector v = new Vector();
        XForm front = getFrontestForm();
        // Tabs are hidden forms of the form behind the front one; without such a back form the
        // list is empty.
        if (front != null && front.getBackForm() instanceof XForm) {
            Vector hide = ((XForm) front.getBackForm()).getHideForms();
            for (int i = 0; i < hide.size(); i++) {
                // Hidden forms without the title flag are left out of the tab order.
                if (((XForm) hide.elementAt(i)).isDrawTitalA) {
                    v.addElement(hide.elementAt(i));
                }
            }
        }
        return v;
    }

    /** MASK_LEFT 前一页, MASK_RIGHT 后一页, 首尾相接 */
    public void doTile(byte tileid) {
        Vector v = tabs();
        int n = v.size();
        // Acts only when the front form is itself a tab; otherwise indexOf gives -1 and nothing
        // changes. Past this check n is at least 1, because the list contains the front form.
        int now = v.indexOf(getFrontestForm());
        if (now < 0) {
            return;
        }
        // Adding n - 1 steps back one without going negative: with 3 tabs at index 0, LEFT gives
        // (0 + 2) % 3 = 2, and RIGHT from 2 gives (2 + 1) % 3 = 0.
        XForm page = (XForm) v.elementAt((now + (tileid == MASK_RIGHT ? 1 : n - 1)) % n);
        ((XForm) getFrontestForm().getBackForm()).setFrontForm(page);
    }

    public int getNowt() {
        // Index of the front form among the tabs, or -1 when it is not a tab; the list is rebuilt
        // on every call.
        return tabs().indexOf(getFrontestForm());
    }

    public int getTiTotal() {
        return tabs().size();
    }

    /**
     * Shortcut for a GET with no source component.
     */
    public void toHttpCon(String url, byte type) {
        toHttpCon(null, url, type, false);
    }

    /**
     * 取 url 的窗体放到最前面; post 时提交 xc 所在窗体各输入框的 名字=值&amp;...
     * 回答不是窗体时画面不变.
     */
    public void toHttpCon(XComponent xc, String url, byte type, boolean post) {
        try {
            HttpConnection con = (HttpConnection) Connector.open(url);
            // Posting needs xc, since the body is built from the inputs of xc's form.
            if (post) {
                con.setRequestMethod(HttpConnection.POST);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = con.openOutputStream();
                // The body is sent as UTF-8 bytes, and the stream is closed before the response is
                // read.
                out.write(postBody(xc.getCurForm()).getBytes("UTF-8"));
                out.close();
            }
            // The connection is closed right after parsing, so loadForm must have read the
            // response by then.
            XForm form = loadForm(con.openInputStream());
            con.close();
            if (form == null) {
                System.out.println(url + " 不是窗体");
            } else if (getFrontestForm() == null) {
                setFrontForm(form);
            } else {
                getFrontestForm().setFrontForm(form);
            }
        } catch (Exception e) {
            // Any network or parse failure is only printed, and the forms stay as they were.
            e.printStackTrace();
        }
    }

    private static String postBody(XForm form) {
        StringBuffer sb = new StringBuffer();
        // Walks the whole form in document order, so the pairs appear in the order the inputs are
        // written.
        Vector v = form.getAllCanSelected(form, null);
        for (int i = 0; i < v.size(); i++) {
            if (v.elementAt(i) instanceof XInput) {
                XComponent input = (XComponent) v.elementAt(i);
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // An empty input still adds its name followed by nothing, e.g. user=&pass=.
                sb.append(input.getName()).append('=').append(input.getText() == null ? "" : input.getText());
            }
        }
        return sb.toString();
    }

    /** 向游戏服务器请求界面 id */
    public void uiConnect(XComponent xc, byte type, short id, boolean flag) {
        // The id is sent as two big-endian bytes: id 0x0102 gives {0x01, 0x02}. The other
        // parameters don't change the message.
        ni.send(UI_REQUEST, new byte[] { (byte) (id >> 8), (byte) id });
    }

    /** option: s:SUB 运行窗体的 sub, h:URL / p:URL 取窗体(GET / POST), u:ID 请求界面 */
    public void action(XComponent xc, String option) {
        // getFirstCmd cuts the command off the buffer, so what remains is the argument: 'u:12'
        // gives cmd 'u' and arg '12'. An option with no ':' gives the whole text as cmd and an
        // empty arg.
        StringBuffer sb = new StringBuffer(option);
        String cmd = XAction.getFirstCmd(sb, ':');
        String arg = sb.toString();
        if ("s".equals(cmd)) {
            xc.getCurForm().runScript(arg);
        } else if ("h".equals(cmd)) {
            toHttpCon(xc, arg, (byte) 0, false);
        } else if ("p".equals(cmd)) {
            toHttpCon(xc, arg, (byte) 0, true);
        } else if ("u".equals(cmd)) {
            // A non-numeric or out-of-range id throws NumberFormatException out of action.
            uiConnect(xc, (byte) 0, Short.parseShort(arg), false);
        }
    }

    /** 用户面板显示焦点的文字 */
    public void drawPanel(XForm f, Graphics g, int x, int y, int w, int h) {
        XComponent focus = f.getFocus();
        // Nothing is drawn when the form has no focus or the focus has no text.
        if (focus != null && focus.getText() != null) {
            g.setColor(XComponent.COLOR_ACTION);
            g.drawString(focus.getText(), x + 2, y + 2, Graphics.TOP | Graphics.LEFT);
        }
    }
}
