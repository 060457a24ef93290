// Stand-in for the low-code platform's HR layer: the HR edit plug-in base.
package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public class HRDataBaseEdit extends AbstractFormPlugin {
}
