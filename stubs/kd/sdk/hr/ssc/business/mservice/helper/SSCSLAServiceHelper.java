// Stand-in for the shared-service application's SLA service (another HR application): the SLA
// times of its tasks (store entity hssc_task: createtime, latestfinishtime, realfinishtime) and,
// while open, the time left to the latest finish, as "d天h小时".
package kd.sdk.hr.ssc.business.mservice.helper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;
import kd.sdk.hr.ssc.common.dto.SLATimeInfoDTO;

public class SSCSLAServiceHelper {
    public static final String ENTITY = "hssc_task";

    public static Map<Long, SLATimeInfoDTO> getSLAInfoByIds(List<Long> sscTaskIds) {
        Map<Long, SLATimeInfoDTO> result = new HashMap<>();
        Date now = new Date();
        for (DynamicObject task : Store.load(ENTITY, new QFilter[]{new QFilter("id", "in", sscTaskIds)}, null, -1)) {
            SLATimeInfoDTO info = new SLATimeInfoDTO();
            info.setCreateTime(task.getDate("createtime"));
            info.setLatestdFinishTime(task.getDate("latestfinishtime"));
            info.setRealFinishTime(task.getDate("realfinishtime"));
            info.setRemainingDays(info.getRealFinishTime() == null ? span(now, info.getLatestdFinishTime()) : "");
            result.put(task.getLong("id"), info);
        }
        return result;
    }

    private static String span(Date from, Date to) {
        if (from == null || to == null) {
            return "";
        }
        long hours = (to.getTime() - from.getTime()) / 3600000L;
        return (hours < 0 ? "-" : "") + Math.abs(hours) / 24 + "天" + Math.abs(hours) % 24 + "小时";
    }
}
