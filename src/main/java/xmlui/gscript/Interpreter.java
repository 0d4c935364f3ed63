/*
 * Loads script text into named subs and runs them line by line. loadFromString replaces every sub,
 * and callSub executes each stored line through exec. exec parses the call's arguments into Str
 * and Int values and hands them to the first registered library that has the name; if no library
 * has it, exec calls the sub of that name. A sub called inside a sub runs to completion before the
 * next line.
 */
package xmlui.gscript;

import java.util.Hashtable;
import java.util.Vector;

import xmlui.ResManager;

/**
 * 脚本解释器. 脚本由若干 "sub 名字" ... "end" 组成, 每行一条语句: 名字(参数, ...)、名字() 或 名字,
 * 调用已注册函数库(按注册顺序查找)的函数或本脚本的另一个 sub. 参数是双引号括起的字符串或整数.
 */
public class Interpreter {
    /** sub 名字 -> 语句行 */
    private Hashtable subs = new Hashtable();
    private Vector libs = new Vector();

    public void loadFromString(String code) {
        // Clearing first means a reload keeps no subs from the previous script.
        subs.clear();
        String[] lines = ResManager.split(code, '\n');
        Vector body = null;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.length() == 0) {
                continue;
            }
            // Inside a sub every non-blank line is stored until a line that is exactly end.
            if (body != null) {
                if (line.equals("end")) {
                    body = null;
                } else {
                    body.addElement(line);
                }
            } else if (line.startsWith("sub ")) {
                body = new Vector();
                // The name is everything after 'sub ', trimmed; a repeated name replaces the
                // earlier body.
                subs.put(line.substring(4).trim(), body);
            } else {
                throw new RuntimeException("sub 之外的语句: " + line);
            }
        }
    }

    public void register(Lib lib) {
        libs.addElement(lib);
    }

    /** 未知的 sub 抛出 RuntimeException */
    public void callSub(String name) {
        Vector body = (Vector) subs.get(name);
        if (body == null) {
            throw new RuntimeException("未知的 sub: " + name);
        }
        for (int i = 0; i < body.size(); i++) {
            exec((String) body.elementAt(i));
        }
    }

    private void exec(String line) {
        int open = line.indexOf('(');
        String name = (open < 0 ? line : line.substring(0, open)).trim();
        Vector para = new Vector();
        if (open >= 0) {
            // Arguments are the text between the first '(' and the last ')', so a quoted string
            // may itself contain parentheses.
            parseArgs(line.substring(open + 1, line.lastIndexOf(')')), para);
        }
        for (int i = 0; i < libs.size(); i++) {
            Lib lib = (Lib) libs.elementAt(i);
            String[] names = lib.getMethodNames();
            for (int id = 0; id < names.length; id++) {
                if (names[id].equals(name)) {
                    // Library methods take precedence over subs of the same name; a name no
                    // library has falls through to callSub.
                    lib.call(this, para, id);
                    return;
                }
            }
        }
        callSub(name);
    }

    /** 字符串可含 , : | 等字符; 其余参数按整数读 */
    private static void parseArgs(String s, Vector para) {
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == '"') {
                int close = s.indexOf('"', i + 1);
                para.addElement(new Str(s.substring(i + 1, close)));
                // Example: '"a,b", 3' gives Str a,b and then Int 3; commas inside quotes don't
                // split.
                i = close + 1;
            } else if (c == ',' || c == ' ' || c == '\t') {
                i++;
            } else {
                int comma = s.indexOf(',', i);
                if (comma < 0) {
                    comma = s.length();
                }
                // An unquoted argument runs up to the next comma and must parse as an integer,
                // otherwise NumberFormatException is thrown.
                para.addElement(new Int(Integer.parseInt(s.substring(i, comma).trim())));
                i = comma;
            }
        }
    }

    /** 取出并移除最后一个元素 */
    public static Object vPopBack(Vector v) {
        Object o = v.lastElement();
        v.removeElementAt(v.size() - 1);
        return o;
    }
}
