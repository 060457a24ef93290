// Stand-in for the low-code platform's form metadata: the style of a layout element.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class Style {
    private Margin margin;
    private Border border;
    private Padding padding;

    public Margin getMargin() {
        return margin;
    }

    public void setMargin(Margin margin) {
        this.margin = margin;
    }

    public Padding getPadding() {
        return padding;
    }

    public void setPadding(Padding padding) {
        this.padding = padding;
    }

    public void setBorder(Border border) {
        this.border = border;
    }

    Map<String, Object> createStyle() {
        Map<String, Object> style = new LinkedHashMap<>();
        if (margin != null) {
            style.put("m", margin.createMargin());
        }
        if (padding != null) {
            style.put("p", padding.createPadding());
        }
        if (border != null) {
            style.put("b", border.createBorder());
        }
        return style;
    }
}
