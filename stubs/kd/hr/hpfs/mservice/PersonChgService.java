// Stand-in for the personnel-file application's change service (another HR application): each
// person handed over from an onboarding bill is recorded as a change record (store entity
// hpfs_chgrecord) of that bill; rolling a bill back removes its change records.
package kd.hr.hpfs.mservice;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class PersonChgService {
    public static final String ENTITY = "hpfs_chgrecord";

    /** Each map holds billid, billno, chgaction and the person's fields. */
    public void syncPersons(List<Map<String, Object>> persons) {
        for (Map<String, Object> person : persons) {
            DynamicObject record = Store.newObject(ENTITY);
            person.forEach(record::set);
            record.set("createtime", new Date());
            Store.save(record);
        }
    }

    /** Removes the bill's change records of that change action; an empty answer means done. */
    public String rollback(Long billId, Long chgActionId, String billNo) {
        Store.delete(ENTITY, new QFilter[]{new QFilter("billid", "=", billId), new QFilter("chgaction", "=", chgActionId)});
        return "";
    }
}
