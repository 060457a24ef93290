// Stand-in for the position application's dark-position service (another HR application): a dark
// position is a position (hbpm_positionhr in the store) kept out of sight until its holder is
// employed; the upgrade makes it a normal position from the given effective date.
package kd.hr.hbpm.mservice;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

public class DarkPostionService {
    public static final String ENTITY = "hbpm_positionhr";

    /** Each map holds darkposid and bsed; answers, per position id, whether it was applied. */
    public Map<Long, Boolean> darkPosFromEmployedDataUpgrade(List<Map<String, Object>> darkPositions) {
        Map<Long, Boolean> result = new HashMap<>();
        for (Map<String, Object> item : darkPositions) {
            Long id = (Long) item.get("darkposid");
            DynamicObject position = Store.loadOne(ENTITY, id);
            if (position != null) {
                position.set("isdark", Boolean.FALSE);
                position.set("bsed", (Date) item.get("bsed"));
                Store.save(position);
            }
            result.put(id, position != null);
        }
        return result;
    }
}
