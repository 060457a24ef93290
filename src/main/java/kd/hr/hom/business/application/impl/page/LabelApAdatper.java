/*
 * Builds a label layout element from a fixed key and text, and lets subclasses supply the margin
 * through setStyle; asking it for a panel throws UnsupportedOperationException.
 */
package kd.hr.hom.business.application.impl.page;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hom.business.application.page.StyleAdapter;

/**
 * 标签适配器：按标识与文本生成标签，样式（外边距等）由子类的 setStyle 设置
 */
public abstract class LabelApAdatper implements StyleAdapter {

    private final String key;

    private final String text;

    protected LabelAp labelAp;

    protected Margin margin;

    public LabelApAdatper(String key, String text) {
        this.key = key;
        this.text = text;
    }

    @Override
    public LabelAp getLabelAp() {
        this.labelAp = new LabelAp();
        this.labelAp.setId(key);
        this.labelAp.setKey(key);
        this.labelAp.setName(new LocaleString(text));
        this.margin = new Margin();
        // setStyle runs after the margin exists and before the margin is wrapped in a Style, so
        // subclass edits to margin or labelAp reach the returned label.
        setStyle();
        Style style = new Style();
        style.setMargin(this.margin);
        this.labelAp.setStyle(style);
        return this.labelAp;
    }

    /**
     * 标签适配器不生成面板
     */
    @Override
    public FlexPanelAp getPanelAp() {
        throw new UnsupportedOperationException("LabelApAdatper builds a label, not a panel");
    }
}
