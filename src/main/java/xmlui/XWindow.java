/*
 * Lets code stack forms and walk back through them without knowing whether the back window is the
 * canvas.
 */
package xmlui;

/** 可在其前面放窗体的窗口: 画布或窗体 */
public interface XWindow {

    void setFrontForm(XForm form);

    XWindow getBackForm();

    XWindow getBackEndForm();
}
