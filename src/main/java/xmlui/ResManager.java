/*
 * Holds split, which cuts a string at every occurrence of one character. n separators always give
 * n + 1 parts, and an empty string gives one empty part.
 */
package xmlui;

import java.util.Vector;

/** 全局资源 */
public class ResManager {

    /** 按字符分隔, 空字段也保留: "a||b" 得到 {"a", "", "b"} */
    public static String[] split(String s, char c) {
        Vector v = new Vector();
        int start = 0, end;
        while ((end = s.indexOf(c, start)) >= 0) {
            v.addElement(s.substring(start, end));
            start = end + 1;
        }
        v.addElement(s.substring(start));
        String[] parts = new String[v.size()];
        v.copyInto(parts);
        return parts;
    }
}
