// Stand-in for the low-code platform's HR layer: the HR dynamic-form plug-in base.
package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public class HRDynamicFormBasePlugin extends AbstractFormPlugin {
}
