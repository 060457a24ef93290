package kd.hr.hom.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 入职单仓储
 */
public class OnbrdBillRepository {

    private static final HRBaseServiceHelper ONBRD_HELPER = new HRBaseServiceHelper("hom_onbrdinfo");

    public static DynamicObject[] findOnbrdBills(String selectProperties, QFilter[] filters) {
        return ONBRD_HELPER.query(selectProperties, filters);
    }
}
