// Stand-in for the low-code platform's form metadata: the borders of a layout element, each side as
// width_style_color.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class Border {
    private final Map<String, String> sides = new LinkedHashMap<>();

    public void setTop(String top) {
        sides.put("t", top);
    }

    public void setBottom(String bottom) {
        sides.put("b", bottom);
    }

    Map<String, String> createBorder() {
        return new LinkedHashMap<>(sides);
    }
}
