// Stand-in for the low-code platform's form metadata: a page of a tab control.
package kd.bos.metadata.form.container;

import kd.bos.form.container.TabPage;
import kd.bos.form.control.Control;

public class TabPageAp extends ContainerAp<TabPage> {

    public void setIndex(int index) {
        properties.put("index", index);
    }

    @Override
    protected Control createRuntimeControl() {
        return new TabPage();
    }

    @Override
    protected String getType() {
        return "tabpage";
    }
}
