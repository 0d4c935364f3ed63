package xmlui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * Starts the MIDlet once per JVM (one per test class) in MicroEmulator's headless mode, with the JAD's Server
 * pointed at a socket of the tests', and drives its canvas on the emulator's event thread, so the
 * MIDlet's own repaints never run in between.
 */
public class Emu {
    public static ServerSocket gameServer;
    public static XCanvas canvas;
    public static Image screen;
    /** Frames that arrived at gameServer, each {Integer command, byte[] body}. */
    public static final Vector frames = new Vector();

    public static synchronized XCanvas start() throws Exception {
        if (canvas != null) {
            return canvas;
        }
        System.setProperty("java.awt.headless", "true");
        gameServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        File jad = File.createTempFile("game", ".jad");
        FileWriter w = new FileWriter(jad);
        w.write("MIDlet-1: Game, , GameMIDlet\nMIDlet-Name: Game\nMIDlet-Vendor: Game\nMIDlet-Version: 1.0\n"
                + "Server: socket://localhost:" + gameServer.getLocalPort() + "\n");
        w.close();
        final String[] args = { "--rms", "memory", "--appclassloader", "system", "--propertiesjad", jad.getPath(), "GameMIDlet" };
        new Thread() {
            public void run() {
                org.microemu.app.Headless.main(args);
            }
        }.start();
        for (int i = 0; i < 200 && canvas == null; i++) {
            Thread.sleep(50);
            canvas = (XCanvas) Class.forName("MainCanvas").getField("mc").get(null);
        }
        for (int i = 0; i < 200 && (canvas.getFrontForm() == null || canvas.getFrontForm().getFocus() == null); i++) {
            Thread.sleep(50);
        }
        screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
        new Thread() {
            public void run() {
                try {
                    DataInputStream in = new DataInputStream(gameServer.accept().getInputStream());
                    while (true) {
                        Integer cmd = new Integer(in.readInt());
                        byte[] body = new byte[in.readInt()];
                        in.readFully(body);
                        synchronized (frames) {
                            frames.addElement(new Object[] { cmd, body });
                            frames.notifyAll();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
        return canvas;
    }

    /** The next frame that arrives within two seconds, or null. */
    public static Object[] nextFrame() throws InterruptedException {
        synchronized (frames) {
            long end = System.currentTimeMillis() + 2000;
            while (frames.isEmpty() && System.currentTimeMillis() < end) {
                frames.wait(100);
            }
            if (frames.isEmpty()) {
                return null;
            }
            Object[] frame = (Object[]) frames.firstElement();
            frames.removeElementAt(0);
            return frame;
        }
    }

    /** Runs r on the emulator's event thread, between two of its paints, and waits for it. */
    public static void run(final Runnable r) {
        final Throwable[] failure = new Throwable[1];
        final boolean[] done = new boolean[1];
        Display.getDisplay(canvas.midlet).callSerially(new Runnable() {
            public void run() {
                try {
                    r.run();
                } catch (Throwable t) {
                    failure[0] = t;
                }
                synchronized (done) {
                    done[0] = true;
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            while (!done[0]) {
                try {
                    done.wait();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        if (failure[0] instanceof Error) {
            throw (Error) failure[0];
        } else if (failure[0] != null) {
            throw new RuntimeException(failure[0]);
        }
    }

    /** Paints one frame into screen. */
    public static void frame() {
        run(new Runnable() {
            public void run() {
                canvas.paint(screen.getGraphics());
            }
        });
    }

    /** Presses and releases a key, with one frame painted while it is down. */
    public static void key(final int keyCode) {
        run(new Runnable() {
            public void run() {
                canvas.keyPressed(keyCode);
                canvas.paint(screen.getGraphics());
                canvas.keyReleased(keyCode);
            }
        });
    }

    public static void action(int gameAction) {
        key(canvas.getKeyCode(gameAction));
    }

    /** How many pixels of the last frame in the given box have this colour. */
    public static int count(int color, int x, int y, int w, int h) {
        int[] rgb = new int[w * h];
        screen.getRGB(rgb, 0, w, x, y, w, h);
        int n = 0;
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xffffff) == color) {
                n++;
            }
        }
        return n;
    }

    public static boolean has(int color) {
        return count(color, 0, 0, screen.getWidth(), screen.getHeight()) > 0;
    }

    /** What r prints on the console while it runs. */
    public static String console(Runnable r) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            r.run();
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }

    /** Loads a form as the program does (MainCanvas.loadForm), puts it in front and paints it. */
    public static XForm show(String xml) throws Exception {
        start();
        final XForm f = (XForm) canvas.getClass().getMethod("loadForm", new Class[] { InputStream.class })
                .invoke(canvas, new Object[] { new ByteArrayInputStream(xml.getBytes("UTF-8")) });
        run(new Runnable() {
            public void run() {
                canvas.setFrontForm(f);
            }
        });
        frame();
        frame();
        frame();
        return f;
    }
}
