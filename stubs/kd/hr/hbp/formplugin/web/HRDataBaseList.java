// Stand-in for the low-code platform's HR layer: the HR list plug-in base.
package kd.hr.hbp.formplugin.web;

import kd.bos.list.plugin.AbstractListPlugin;

public class HRDataBaseList extends AbstractListPlugin {
}
