/*
 * Script functions that act on one form, the form given to the constructor. call pops the last
 * argument first: for show that argument is the hidden form's name; for setText it is the text,
 * and the element name is popped after it.
 */
package xmlui;

import java.util.Vector;

import xmlui.gscript.DataType;
import xmlui.gscript.Interpreter;
import xmlui.gscript.Lib;
import xmlui.gscript.Str;

/** 窗体自己的脚本函数: show(名字) 把隐藏窗体放到前面, setText(名字, 文字) 改元素的文字 */
public class ScriptLib extends Lib {
    private static final String[] methodNames = { "show", "setText" };
    private XForm form;

    public ScriptLib(XForm form) {
        this.form = form;
    }

    public String[] getMethodNames() {
        return methodNames;
    }

    public DataType call(Interpreter inp, Vector para, int methodID) {
        String last = ((Str) Interpreter.vPopBack(para)).getVal();
        switch (methodID) {
        case 0:
            form.setFrontForm(form.getHideForm(last));
            break;
        case 1:
            form.find(((Str) Interpreter.vPopBack(para)).getVal()).setText(last);
            break;
        }
        return null;
    }
}
