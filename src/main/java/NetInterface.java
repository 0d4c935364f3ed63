/*
 * Sends messages to the game server on its own thread, so callers never block on the network. send
 * queues a command and body under the object lock and wakes the thread. The thread takes messages
 * in queue order, opens the connection on first use, and writes each message as command, body
 * length and body. After a write failure the stream is dropped, and the next message reopens the
 * connection.
 */
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * 与游戏服务器的连接. send 只把消息排进队列; 发送线程连接 server (game.jad 的 Server 属性),
 * 按 int 命令、int 长度、消息体写出每条消息. 连不上时消息丢弃, 下一条再连.
 */
public class NetInterface implements Runnable {
    private String server;
    private Vector queue = new Vector();

    public NetInterface(String server) {
        this.server = server;
        new Thread(this).start();
    }

    public void send(int cmd) {
        // With an empty body the message is just the command and a length of 0.
        send(cmd, new byte[0]);
    }

    public synchronized void send(int cmd, byte[] body) {
        queue.addElement(new Object[] { new Integer(cmd), body });
        notify();
    }

    private synchronized Object[] next() throws InterruptedException {
        // The loop rechecks after waking, so the thread waits again if the queue is still empty.
        while (queue.isEmpty()) {
            wait();
        }
        Object[] msg = (Object[]) queue.firstElement();
        queue.removeElementAt(0);
        return msg;
    }

    public void run() {
        StreamConnection con = null;
        DataOutputStream out = null;
        while (true) {
            try {
                Object[] msg = next();
                try {
                    if (out == null) {
                        con = (StreamConnection) Connector.open(server);
                        out = con.openDataOutputStream();
                    }
                    byte[] body = (byte[]) msg[1];
                    out.writeInt(((Integer) msg[0]).intValue());
                    out.writeInt(body.length);
                    out.write(body);
                    out.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Clearing out makes the next message reconnect; the failed message is not
                    // sent again.
                    out = null;
                    if (con != null) {
                        con.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
