// Stand-in for the low-code platform's form metadata: the margins of a layout element.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class Margin {
    private final Map<String, String> sides = new LinkedHashMap<>();

    public void setTop(String top) {
        sides.put("t", top);
    }

    public void setLeft(String left) {
        sides.put("l", left);
    }

    public void setBottom(String bottom) {
        sides.put("b", bottom);
    }

    public void setRight(String right) {
        sides.put("r", right);
    }

    Map<String, String> createMargin() {
        return new LinkedHashMap<>(sides);
    }
}
