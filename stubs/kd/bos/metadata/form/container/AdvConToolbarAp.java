// Stand-in for the low-code platform's form metadata: the toolbar of an advanced container.
package kd.bos.metadata.form.container;

import kd.bos.form.control.Toolbar;

public class AdvConToolbarAp extends ContainerAp<Toolbar> {

    @Override
    protected String getType() {
        return "advcontoolbar";
    }
}
