package kd.hr.hom.business.application.impl.onbrd;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;

/**
 * 确认入职应用服务
 */
public class OnbrdConfirmAppServiceImpl {

    private static final String SHOW_PAGE_PROPERTIES = "id,billno,name,enrollstatus,synchstatus";

    /**
     * 读取确认入职页面要展示的入职单
     */
    public DynamicObject[] getOnbrdBillsForShowPage(Long[] onbrdIds) {
        return IOnbrdBillDomainService.getInstance().findOnbrdBills(SHOW_PAGE_PROPERTIES,
                new QFilter[]{new QFilter("id", "in", onbrdIds)});
    }
}
