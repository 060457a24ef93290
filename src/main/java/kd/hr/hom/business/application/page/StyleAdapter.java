package kd.hr.hom.business.application.page;

import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;

/**
 * 运行时生成的布局元素及其样式：子类在 setStyle 中设置样式
 */
public interface StyleAdapter {

    /**
     * 设置布局元素的样式
     */
    void setStyle();

    /**
     * 生成面板
     */
    FlexPanelAp getPanelAp();

    /**
     * 生成标签
     */
    LabelAp getLabelAp();
}
