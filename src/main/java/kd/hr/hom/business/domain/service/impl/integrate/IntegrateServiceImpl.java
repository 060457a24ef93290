/*
 * Pushes onboarding bills to the hpfs person-change service. Each bill is first marked as sync in
 * progress and saved. A payload entry is then built from its bill number, change action,
 * candidate, name and phone, and all entries go out in a single remote call.
 */
package kd.hr.hom.business.domain.service.impl.integrate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hom.business.domain.service.integrate.IIntegrateService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.enums.SynchStatusEnum;

public class IntegrateServiceImpl implements IIntegrateService {

    private static final String SYNC_PROPERTIES = "id,billno,name,phone,candidate,affaction,synchstatus";

    @Override
    public void syncHpfs(Long[] onbrdIds) {
        IOnbrdBillDomainService billDomainService = IOnbrdBillDomainService.getInstance();
        // Only the listed properties are loaded; ids with no bill are simply skipped.
        DynamicObject[] bills = billDomainService.findOnbrdBills(SYNC_PROPERTIES,
                new QFilter[]{new QFilter("id", "in", onbrdIds)});
        List<Map<String, Object>> persons = new ArrayList<>(bills.length);
        for (DynamicObject bill : bills) {
            // The status is saved per bill before the remote call is made.
            bill.set("synchstatus", SynchStatusEnum.SYNCH_DOING.getValue());
            billDomainService.saveOnbrdBillInfo(bill);
            Map<String, Object> person = new HashMap<>(8);
            person.put("billid", bill.getLong("id"));
            person.put("billno", bill.getString("billno"));
            // References are read as ids, so an unset change action or candidate is sent as 0.
            person.put("chgaction", bill.getLong("affaction.id"));
            person.put("candidate", bill.getLong("candidate.id"));
            person.put("name", bill.getString("name"));
            person.put("phone", bill.getString("phone"));
            persons.add(person);
        }
        // The call is made even when no bill was found, with an empty list.
        HRMServiceHelper.invokeHRMPService("hpfs", "IPersonChgService", "syncPersons", new Object[]{persons});
    }
}
