/*
 * Builds a message body in memory. Each write method appends one value in DataOutputStream's
 * big-endian form, and toByteArray returns everything written so far, so the writes must be called
 * in wire order.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** 组装消息体 */
public class ByteArray {
    private ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private DataOutputStream out = new DataOutputStream(bytes);

    public void writeInt(int v) throws IOException {
        out.writeInt(v);
    }

    public void writeByte(int v) throws IOException {
        out.writeByte(v);
    }

    public void writeShort(int v) throws IOException {
        out.writeShort(v);
    }

    public void writeLong(long v) throws IOException {
        out.writeLong(v);
    }

    public void writeUTF(String s) throws IOException {
        out.writeUTF(s);
    }

    public byte[] toByteArray() {
        return bytes.toByteArray();
    }
}
