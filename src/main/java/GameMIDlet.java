/*
 * Starts the game and drives its frames. The first startApp builds and shows the canvas, puts the
 * form parsed from /main.xml in front, and starts a thread that repaints every 50 ms.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** 程序入口: 显示 MainCanvas 和主窗体 /main.xml, 每 50 毫秒重画一次(按键在重画中处理) */
public class GameMIDlet extends MIDlet implements Runnable {
    private MainCanvas canvas;

    protected void startApp() {
        // startApp runs again after a pause; the null check keeps one canvas and one repaint
        // thread.
        if (canvas == null) {
            canvas = new MainCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            canvas.setFrontForm(canvas.loadForm(getClass().getResourceAsStream("/main.xml")));
            new Thread(this).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void run() {
        while (true) {
            canvas.repaint();
            canvas.serviceRepaints();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
