package xmlui.gscript;

import java.util.Vector;

/** 脚本函数库: methodID 是函数名在 getMethodNames() 中的下标 */
public abstract class Lib {

    public abstract String[] getMethodNames();

    /**
     * @param inp 调用它的解释器
     * @param para 参数, 按书写顺序排列, 用 Interpreter.vPopBack 从后往前取
     * @param methodID 函数名的下标
     * @return 返回值, 可为 null
     */
    public abstract DataType call(Interpreter inp, Vector para, int methodID);
}
