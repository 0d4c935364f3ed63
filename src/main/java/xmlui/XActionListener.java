package xmlui;

/** 接收动作的 op (XForm.pAction) */
public interface XActionListener {

    void action(XComponent xc, String option);
}
