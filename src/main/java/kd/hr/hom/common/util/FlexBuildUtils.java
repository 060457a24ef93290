/*
 * Builds metadata elements for dynamically laid out pages. Each builder uses the given key as both
 * key and id.
 */
package kd.hr.hom.common.util;

import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.container.TabAp;

/**
 * 动态页面布局元素的构建
 */
public class FlexBuildUtils {

    private FlexBuildUtils() {
    }

    /**
     * 页签
     */
    public static TabAp buildTabAp(String key) {
        TabAp tabAp = new TabAp();
        tabAp.setKey(key);
        // The id equals the key, so keys must be unique within the page metadata being built.
        tabAp.setId(key);
        return tabAp;
    }

    /**
     * 面板，带可再设置的内边距与外边距
     */
    public static FlexPanelAp buildFlexPanelAp(String key) {
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setKey(key);
        flexPanelAp.setId(key);
        Style style = new Style();
        // Empty Padding and Margin objects are attached, so callers can set single sides on the
        // returned style without creating them first.
        style.setPadding(new Padding());
        style.setMargin(new Margin());
        flexPanelAp.setStyle(style);
        return flexPanelAp;
    }
}
