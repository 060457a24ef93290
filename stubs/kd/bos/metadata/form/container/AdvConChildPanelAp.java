// Stand-in for the low-code platform's form metadata: the content panel of an advanced container.
package kd.bos.metadata.form.container;

import kd.bos.form.container.Container;

public class AdvConChildPanelAp extends ContainerAp<Container> {

    @Override
    protected String getType() {
        return "advconchildpanel";
    }
}
