/*
 * Builds a FlexPanelAp whose id and key both equal the given key, then lets the subclass style it
 * through setStyle on the protected panelAp field; asking it for a label throws
 * UnsupportedOperationException.
 */
package kd.hr.hom.business.application.impl.page;

import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hom.business.application.page.StyleAdapter;

/**
 * 面板适配器：按标识生成面板，样式由子类的 setStyle 设置
 */
public abstract class PanelApAdatper implements StyleAdapter {

    private final String key;

    protected FlexPanelAp panelAp;

    public PanelApAdatper(String key) {
        this.key = key;
    }

    @Override
    public FlexPanelAp getPanelAp() {
        this.panelAp = new FlexPanelAp();
        this.panelAp.setId(key);
        this.panelAp.setKey(key);
        // This runs after panelAp is assigned, so the subclass styles the newly created panel.
        setStyle();
        return this.panelAp;
    }

    /**
     * 面板适配器不生成标签
     */
    @Override
    public LabelAp getLabelAp() {
        throw new UnsupportedOperationException("PanelApAdatper builds a panel, not a label");
    }
}
