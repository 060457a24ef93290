// Stand-in for the HR collaboration application's activity service (another HR application): the
// operation records of activity instances (store entity hrcs_actassignrec: activityins, creator,
// assigntype, createtime, auditmessage, mulhandler), as filtered, ordered and cut to the first rows.
package kd.hr.hrcs.mservice;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class HRCSActivityService {
    public static final String OP_RECORD = "hrcs_actassignrec";

    public DynamicObjectCollection getActivityInsOPRecColl(String selectFields, QFilter filter, String orderBy, int top) {
        return new DynamicObjectCollection(new DynamicObjectType(OP_RECORD), null,
                Store.load(OP_RECORD, new QFilter[]{filter}, orderBy, top));
    }
}
