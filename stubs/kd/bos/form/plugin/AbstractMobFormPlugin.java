// Stand-in for the low-code platform: the mobile form plug-in base, with the members of the form plug-in base.
package kd.bos.form.plugin;

public abstract class AbstractMobFormPlugin extends AbstractFormPlugin {
}
