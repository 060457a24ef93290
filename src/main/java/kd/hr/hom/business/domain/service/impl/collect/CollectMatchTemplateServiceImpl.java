/*
 * Binds an information collection template to a collect record: it picks an enabled
 * hom_infocollectconfig of the onboarding bill's org, rebuilds the record's group rows from the
 * template, and records the match result. A missing bill or collect returns false and writes
 * nothing; a missing template writes result 0 and returns false.
 */
package kd.hr.hom.business.domain.service.impl.collect;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hom.business.domain.repository.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.collect.ICollectMatchTemplateService;

public class CollectMatchTemplateServiceImpl implements ICollectMatchTemplateService {

    /** 模板匹配结果：未匹配到、已匹配 */
    private static final String RESULT_FAIL = "0";
    private static final String RESULT_SUCCESS = "1";

    /** 信息组完成状态：未完成 */
    private static final String GROUP_STATUS_WAIT = "0";

    @Override
    public boolean matchCollectTemplate(Long onboardId, Long collectId) {
        DynamicObject bill = HomCommonRepository.queryDynamicObjectByPk("hom_onbrdinfo", "id,org", onboardId);
        DynamicObject collect = HomCommonRepository.queryDynamicObjectByPk("hom_collect", "", collectId);
        if (bill == null || collect == null) {
            return false;
        }
        // All enabled templates are loaded and filtered in memory by org; when several share the
        // bill's org, the first one returned wins.
        DynamicObject template = Arrays.stream(HomCommonRepository.queryDynamicObjects("hom_infocollectconfig", "",
                        new QFilter[]{new QFilter("enable", "=", "1")}))
                .filter(config -> config.getLong("org") == bill.getLong("org")).findFirst().orElse(null);
        if (template == null) {
            collect.set("templateresult", RESULT_FAIL);
            HomCommonRepository.updateDynamicObject("hom_collect", collect);
            return false;
        }
        // 模板的信息组成为采集的信息组，原已有的信息组保留其完成状态
        DynamicObjectCollection groups = collect.getDynamicObjectCollection("infogroupentry");
        // Keeps each group's earlier status, the first one when a group appears twice, so it
        // survives the rebuild.
        Map<Long, String> statuses = groups.stream().collect(Collectors.toMap(group -> group.getLong("infogroup"),
                group -> group.getString("groupstatus"), (a, b) -> a));
        // Clearing drops groups the template lacks. Example: old rows A completed and C pending,
        // template with A and B: the result is A "1" and B "0", and C is gone.
        groups.clear();
        for (DynamicObject templateGroup : template.getDynamicObjectCollection("entryentity")) {
            DynamicObject group = groups.addNew();
            group.set("infogroup", templateGroup.get("infogroup"));
            group.set("groupstatus", statuses.getOrDefault(templateGroup.getLong("infogroup"), GROUP_STATUS_WAIT));
        }
        collect.set("collecttemplate", template);
        collect.set("templateresult", RESULT_SUCCESS);
        HomCommonRepository.updateDynamicObject("hom_collect", collect);
        return true;
    }
}
