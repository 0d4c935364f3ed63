/*
 * Base for elements that hold children. parse walks the XML from the start tag to its matching end
 * tag, turning each child start tag into an element through newElement and storing it in order.
 * find and getAllCanSelected both walk the children depth-first in that same order.
 */
package xmlui;

import java.util.Vector;

import org.kxml2.io.KXmlParser;

/** 容器: 按文档顺序保存子元素 */
public abstract class XContainer extends XComponent {
    /** 开始标签所在的层次 */
    int depth;
    private Vector elmts = new Vector();

    public int size() {
        return elmts.size();
    }

    public XComponent elementAt(int index) {
        return (XComponent) elmts.elementAt(index);
    }

    /**
     * 按文档顺序收集 xc 之下可选择的元素. 隐藏窗体不是子元素.
     * @param v 追加到此, 为 null 时新建
     */
    public Vector getAllCanSelected(XContainer xc, Vector v) {
        if (v == null) {
            v = new Vector();
        }
        for (int i = 0; i < xc.size(); i++) {
            XComponent son = xc.elementAt(i);
            // A container that is itself selectable is added before its children.
            if (son.canSelected()) {
                v.addElement(son);
            }
            if (son instanceof XContainer) {
                getAllCanSelected((XContainer) son, v);
            }
        }
        return v;
    }

    /** 非空白的文字作为本元素的文字; 不移动解析位置 */
    void parseText(KXmlParser parser) throws Exception {
        // Whitespace-only text between tags is ignored, and later non-blank text replaces earlier
        // text, so the last text run wins.
        if (parser.getEventType() == KXmlParser.TEXT && parser.getText().trim().length() > 0) {
            text = parser.getText().trim();
        }
    }

    /** 在子元素的开始标签上: 按标签建立、解析并加入子元素, 停在它的结束标签上 */
    void parseSon(KXmlParser parser) throws Exception {
        XComponent son = newElement(parser.getName(), this);
        son.parse(parser);
        elmts.addElement(son);
    }

    /** 按标签名建立元素, 未知标签返回 null */
    static XComponent newElement(String tagName, XComponent parents) {
        if ("tb".equals(tagName)) {
            return new XTable(parents);
        } else if ("tr".equals(tagName)) {
            return new XTr(parents);
        } else if ("td".equals(tagName)) {
            return new XTd(parents);
        } else if ("a".equals(tagName)) {
            return new XAction(parents);
        } else if ("i".equals(tagName)) {
            return new XInput(parents);
        } else if ("br".equals(tagName)) {
            return new XBr(parents);
        }
        return null;
    }

    /** 解析子元素直到自己的结束标签 */
    public void parse(KXmlParser parser) throws Exception {
        // Recording the start tag's depth lets the loop stop only at this element's own end tag,
        // not at a child's.
        depth = parser.getDepth();
        parseName(parser);
        // Each child's parse leaves the parser on that child's end tag, so the next call to next
        // moves past it.
        do {
            parser.next();
            parseText(parser);
            if (parser.getEventType() == KXmlParser.START_TAG) {
                parseSon(parser);
            }
        } while (parser.getEventType() != KXmlParser.END_TAG || parser.getDepth() != depth);
    }

    public XComponent find(String xcname) {
        // Checks this element first, then the children in order, and stops at the first match.
        XComponent found = super.find(xcname);
        for (int i = 0; found == null && i < size(); i++) {
            found = elementAt(i).find(xcname);
        }
        return found;
    }
}
