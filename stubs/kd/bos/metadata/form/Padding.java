// Stand-in for the low-code platform's form metadata: the padding of a layout element.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class Padding {
    private final Map<String, String> sides = new LinkedHashMap<>();

    public void setTop(String top) {
        sides.put("t", top);
    }

    public void setBottom(String bottom) {
        sides.put("b", bottom);
    }

    public void setLeft(String left) {
        sides.put("l", left);
    }

    Map<String, String> createPadding() {
        return new LinkedHashMap<>(sides);
    }
}
