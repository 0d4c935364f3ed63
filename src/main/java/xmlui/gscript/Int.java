/*
 * Script integer value, made by the interpreter for unquoted arguments.
 */
package xmlui.gscript;

/** 整数 */
public class Int extends DataType {
    private int val;

    public Int(int val) {
        this.val = val;
    }

    public int getValAsInt() {
        return val;
    }
}
