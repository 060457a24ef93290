// Stand-in for the low-code platform's form metadata: a flex panel.
package kd.bos.metadata.form.container;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.container.Container;

public class FlexPanelAp extends ContainerAp<Container> {

    public void setWidth(LocaleString width) {
        properties.put("w", width.getLocaleValue());
    }

    public void setHeight(LocaleString height) {
        properties.put("h", height.getLocaleValue());
    }

    public void setGrow(int grow) {
        properties.put("grow", grow);
    }

    public void setShrink(int shrink) {
        properties.put("shrink", shrink);
    }

    public void setAlignSelf(String alignSelf) {
        properties.put("as", alignSelf);
    }

    public void setDirection(String direction) {
        properties.put("fd", direction);
    }

    public void setJustifyContent(String justifyContent) {
        properties.put("jc", justifyContent);
    }

    public void setAlignItems(String alignItems) {
        properties.put("ai", alignItems);
    }

    public void setWrap(boolean wrap) {
        properties.put("wrap", wrap);
    }

    public void setCollapsible(boolean collapsible) {
        properties.put("collapsible", collapsible);
    }

    public void setOverflow(String overflow) {
        properties.put("overflow", overflow);
    }

    public void setClickable(boolean clickable) {
        properties.put("clickable", clickable);
    }

    @Override
    protected String getType() {
        return "flexpanel";
    }
}
