/*
 * Line break element: parse skips to its end tag, and draw moves the cursor to the next line at
 * the parent's left view edge.
 */
package xmlui;

import javax.microedition.lcdui.Graphics;

import org.kxml2.io.KXmlParser;

/** 换行(br): 下移一行, 回到所在容器的左边 */
public class XBr extends XComponent {

    public XBr(XComponent parents) {
        this.parents = parents;
    }

    public void parse(KXmlParser parser) throws Exception {
        toEndTag(parser, "br");
    }

    /** 空行按一行文字的高度下移 */
    public Para draw(Graphics g, Para p) {
        p.drawY += p.curLineHeight > 0 ? p.curLineHeight : Para.fontH;
        p.drawX = parents.viewX;
        p.curLineHeight = 0;
        return p;
    }
}
