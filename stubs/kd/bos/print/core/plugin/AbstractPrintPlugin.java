// Stand-in for the low-code platform's print engine: the print template plug-in base.
package kd.bos.print.core.plugin;

import kd.bos.print.core.plugin.event.CustomDataLoadEvent;

public abstract class AbstractPrintPlugin {
    public void loadCustomData(CustomDataLoadEvent evt) {
    }
}
