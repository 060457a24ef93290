// Stand-in for the low-code platform's form metadata: an advanced container (a titled panel with a
// summary, a toolbar and a child panel), which may collapse.
package kd.bos.metadata.form.container;

import kd.bos.form.container.Container;

public class AdvConAp extends ContainerAp<Container> {

    public void setCollapsible(boolean collapsible) {
        properties.put("collapsible", collapsible);
    }

    public void setBackColor(String backColor) {
        properties.put("bc", backColor);
    }

    @Override
    protected String getType() {
        return "advcontainer";
    }
}
