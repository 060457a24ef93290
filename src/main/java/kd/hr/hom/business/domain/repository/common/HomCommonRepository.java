/*
 * Thin static wrappers that create a new HRBaseServiceHelper for the named entity on every call.
 * They cover queries, lookup by primary key, existence checks, save, update and empty-object
 * creation.
 */
package kd.hr.hom.business.domain.repository.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 通用仓储：按实体读写，查询字段为空串时取全部字段
 */
public class HomCommonRepository {

    public static DynamicObject[] queryDynamicObjects(String entityName, String properties, QFilter[] filters) {
        return new HRBaseServiceHelper(entityName).query(properties, filters);
    }

    public static DynamicObject[] queryDynamicObjects(String entityName, String properties, String orderBy, QFilter[] filters) {
        return new HRBaseServiceHelper(entityName).query(properties, filters, orderBy, -1);
    }

    public static DynamicObject queryDynamicObjectByPk(String entityName, String properties, Object pk) {
        return new HRBaseServiceHelper(entityName).queryOne(properties, new QFilter("id", "=", pk));
    }

    public static DynamicObject[] queryDynamicObjectByPks(String entityName, String properties, Object[] pks) {
        // Delegates to the unsorted query with a single id in filter.
        return queryDynamicObjects(entityName, properties, new QFilter[]{new QFilter("id", "in", pks)});
    }

    public static boolean isExists(String entityName, QFilter[] filters) {
        // Fetches at most one id row, so the check stays cheap however many rows match; for
        // example, three matches still give length 1 and return true.
        return new HRBaseServiceHelper(entityName).query("id", filters, null, 1).length > 0;
    }

    public static void saveDynamicObjects(String entityName, DynamicObject[] dynamicObjects) {
        new HRBaseServiceHelper(entityName).save(dynamicObjects);
    }

    /**
     * Wraps the single object in a one-element array for the helper's batch update.
     */
    public static void updateDynamicObject(String entityName, DynamicObject dynamicObject) {
        new HRBaseServiceHelper(entityName).update(new DynamicObject[]{dynamicObject});
    }

    public static DynamicObject createEmptyDynamicObject(String entityName) {
        return new HRBaseServiceHelper(entityName).generateEmptyDynamicObject();
    }
}
