/*
 * Runs a field query on whichever entity the caller names, turning the caller's single QFilter
 * into the array form that the HR base helper's query takes.
 */
package kd.hr.hom.business.application.impl.hrpi;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.application.hrpi.IHomToHrpiAppService;

public class HomToHrpiAppServiceImpl implements IHomToHrpiAppService {

    @Override
    public DynamicObject[] listFieldsFilterInfo(String properties, QFilter filter, String entityNumber) {
        return new HRBaseServiceHelper(entityNumber).query(properties, filter.toArray());
    }
}
