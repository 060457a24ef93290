// Stand-in for the low-code platform's HR layer: the HR bill edit plug-in base.
package kd.hr.hbp.formplugin.web;

public class HRCoreBaseBillEdit extends HRDataBaseEdit {
}
