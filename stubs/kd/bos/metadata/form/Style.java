// Stand-in for the low-code platform's form metadata: the style of a layout element.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class Style {
    private Margin margin;

    public Margin getMargin() {
        return margin;
    }

    public void setMargin(Margin margin) {
        this.margin = margin;
    }

    Map<String, Object> createStyle() {
        Map<String, Object> style = new LinkedHashMap<>();
        if (margin != null) {
            style.put("m", margin.createMargin());
        }
        return style;
    }
}
