package xmlui.gscript;

/** 脚本中的值 */
public abstract class DataType {
}
