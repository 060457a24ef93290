// Stand-in for the low-code platform's form metadata: the summary panel of an advanced container.
package kd.bos.metadata.form.container;

import kd.bos.form.container.Container;

public class AdvConSummaryPanelAp extends ContainerAp<Container> {

    @Override
    protected String getType() {
        return "advconsummarypanel";
    }
}
