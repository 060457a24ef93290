/*
 * Fills the form's responsible field from hpfs_orgresponsible, looked up by the administrative
 * organization held in the form's aadminorg field.
 */
package kd.hr.hom.business.application.impl.hpfs;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.application.hpfs.IPersonFileIntegrateService;

public class PersonFileIntegrateServiceImpl implements IPersonFileIntegrateService {

    /**
     * 人事档案的组织负责人：行政组织 adminorg、负责人 responsible
     */
    private static final HRBaseServiceHelper RESPONSIBLE_HELPER = new HRBaseServiceHelper("hpfs_orgresponsible");

    @Override
    public void getResponsible(IFormView view) {
        DynamicObject adminOrg = (DynamicObject) view.getModel().getValue("aadminorg");
        if (adminOrg == null) {
            return;
        }
        // Without an organization, or without a matching row, the responsible field keeps its
        // current value.
        DynamicObject responsible = RESPONSIBLE_HELPER.queryOne("responsible",
                new QFilter("adminorg.id", "=", adminOrg.getPkValue()));
        if (responsible != null) {
            view.getModel().setValue("responsible", responsible.get("responsible"));
        }
    }
}
