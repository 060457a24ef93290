/*
 * Edit-form plugin with no members; all behaviour comes from HRDataBaseEdit.
 */
package kd.hr.hom.formplugin.web.personmange.personinfo;

import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class HandleCheckPlugin extends HRDataBaseEdit {

}
