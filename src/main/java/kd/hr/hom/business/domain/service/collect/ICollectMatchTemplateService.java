package kd.hr.hom.business.domain.service.collect;

/**
 * 信息采集模板的匹配
 */
public interface ICollectMatchTemplateService {

    /**
     * 为入职单的信息采集活动匹配信息采集模板（hom_infocollectconfig）：启用的、组织与入职单相同的模板。
     * 匹配到时信息采集带上模板及模板的信息组，匹配结果为 1；匹配不到时匹配结果为 0。返回是否匹配到
     */
    boolean matchCollectTemplate(Long onboardId, Long collectId);
}
