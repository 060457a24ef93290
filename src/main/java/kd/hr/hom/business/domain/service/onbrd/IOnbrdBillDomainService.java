/*
 * Defines the contract for reading, counting and partially saving onboarding bills, and for
 * checking whether a bill's onboarding has ended so controls can be hidden. The implementation
 * comes from ServiceFactory through getInstance. Callers choose which properties to load with a
 * comma-separated properties string.
 */
package kd.hr.hom.business.domain.service.onbrd;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * 入职单领域服务
 */
public interface IOnbrdBillDomainService {

    static IOnbrdBillDomainService getInstance() {
        return ServiceFactory.getService(IOnbrdBillDomainService.class);
    }

    DynamicObject findOnbrdBill(String properties, QFilter[] filters);

    DynamicObject findOnbrdBillById(String properties, Long id);

    DynamicObject[] findOnbrdBills(String properties, QFilter[] filters);

    /**
     * Counts the bills matching all the given filters without loading them.
     */
    int getCount(QFilter[] filters);

    /**
     * 只更新对象中带有的字段
     */
    void saveOnbrdBillInfo(DynamicObject onbrdBill);

    /**
     * 是否已入职
     */
    boolean isEnrolled(Long onbrdId);

    /**
     * 入职流程是否已结束（已入职或已终止），结束后不可再操作
     */
    boolean isCanOperate(long onbrdId);

    /**
     * 入职流程已结束时隐藏指定控件
     */
    void generateViewForEnrollStatus(Long onbrdId, IFormView view, String[] keys);
}
