// Stand-in for the low-code platform's form metadata: a tab control; its items are its pages.
package kd.bos.metadata.form.container;

import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;

public class TabAp extends ContainerAp<Tab> {

    /** Style rules of the tab, Base64-encoded. */
    public void setCustomeStyles(String customeStyles) {
        properties.put("customeStyles", customeStyles);
    }

    @Override
    protected Control createRuntimeControl() {
        return new Tab();
    }

    @Override
    protected String getType() {
        return "tab";
    }
}
