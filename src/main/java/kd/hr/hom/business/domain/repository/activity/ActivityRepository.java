/*
 * Provides static queries over the collaboration activity entity through one shared helper, plus
 * an update that saves rows under their own entity name.
 */
package kd.hr.hom.business.domain.repository.activity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 入职协作活动仓储：协作活动（hom_activeinfobody）的读写
 */
public class ActivityRepository {

    private static final HRBaseServiceHelper ACTIVITY_BODY_HELPER = new HRBaseServiceHelper("hom_activeinfobody");

    public static DynamicObject[] queryActivityInfos(QFilter[] filters) {
        return ACTIVITY_BODY_HELPER.query("", filters);
    }

    public static DynamicObject queryActivityInfo(Long id) {
        return ACTIVITY_BODY_HELPER.queryOne("", new QFilter("id", "=", id));
    }

    /**
     * 保存活动数据（按各自的实体）
     */
    public static void update(DynamicObject[] activityDatas) {
        if (activityDatas.length == 0) {
            return;
        }
        // The entity name comes from the first element, so every row passed in one call must
        // belong to that entity; an empty array returns before any indexing happens.
        new HRBaseServiceHelper(activityDatas[0].getDataEntityType().getName()).update(activityDatas);
    }
}
