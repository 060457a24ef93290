/*
 * Adds nothing; all behavior comes from the base extension edit plugin.
 */
package kd.hr.hom.formplugin.web.personmange.personinfo.ext;

import kd.hr.hom.formplugin.web.base.HcfDataBaseExtEditPlugin;

public class OnBrdMultiRowTableExtEditPlugin extends HcfDataBaseExtEditPlugin {
}
