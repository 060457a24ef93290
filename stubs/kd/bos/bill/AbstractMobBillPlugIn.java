// Stand-in for the low-code platform: the mobile bill plug-in base, with the members of the form plug-in base.
package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractMobBillPlugIn extends AbstractFormPlugin {
}
