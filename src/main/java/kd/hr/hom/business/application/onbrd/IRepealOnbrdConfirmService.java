/*
 * Declares the withdrawal of a confirmed onboarding in two parts. A validation returns a DataDiv
 * carrying errors, prompts and possibly an employeeId context value, and a cross-cloud follow-up
 * also takes a DataDiv of the same type.
 */
package kd.hr.hom.business.application.onbrd;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.common.entity.DataDiv;

/**
 * 入职撤回应用服务
 */
public interface IRepealOnbrdConfirmService {

    static IRepealOnbrdConfirmService getInstance() {
        return ServiceFactory.getService(IRepealOnbrdConfirmService.class);
    }

    /**
     * 校验入职单能否撤回：不能撤回时给出错误信息，需用户确认时给出提示信息；
     * 已同步人事档案的，上下文参数 employeeId 为其员工 id
     */
    DataDiv<DynamicObject> validStatusAndProcessBill(DynamicObject onbrdBill);

    /**
     * 撤回后的跨云后续处理：结束员工的任职经历
     */
    void callRpcService(DataDiv<DynamicObject> dataDiv);
}
