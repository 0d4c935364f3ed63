/*
 * Script string value, made by the interpreter for quoted arguments and read back by libraries.
 */
package xmlui.gscript;

/** 字符串 */
public class Str extends DataType {
    private String val;

    public Str(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
