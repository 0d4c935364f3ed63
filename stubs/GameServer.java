import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for the game server, which is not rebuilt. It listens on this machine, reads the frames
 * that NetInterface writes (int command, int body length, body) and prints each one: the command in
 * hex and the body in hex. It answers nothing.
 * Usage: java GameServer PORT
 */
public class GameServer {

    public static void main(String[] args) throws IOException {
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        System.out.println("GameServer listening on " + server.getLocalPort());
        while (true) {
            final Socket client = server.accept();
            new Thread() {
                public void run() {
                    try {
                        DataInputStream in = new DataInputStream(client.getInputStream());
                        while (true) {
                            int cmd = in.readInt();
                            byte[] body = new byte[in.readInt()];
                            in.readFully(body);
                            StringBuffer hex = new StringBuffer();
                            for (int i = 0; i < body.length; i++) {
                                hex.append(Integer.toHexString((body[i] & 0xff) | 0x100).substring(1));
                            }
                            System.out.println("cmd 0x" + Integer.toHexString(cmd).toUpperCase() + " body " + hex);
                        }
                    } catch (IOException e) {
                        System.out.println("connection closed: " + e);
                    }
                }
            }.start();
        }
    }
}
