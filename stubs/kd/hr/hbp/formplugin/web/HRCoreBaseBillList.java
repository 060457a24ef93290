// Stand-in for the low-code platform's HR layer: the HR bill list plug-in base.
package kd.hr.hbp.formplugin.web;

public class HRCoreBaseBillList extends HRDataBaseList {
}
