package kd.hr.hom.business.domain.service.common;

/**
 * 入职参数配置（t_hom_config）
 */
public interface IHomConfigService {

    /**
     * 读取配置值，没有配置时返回默认值
     */
    String getConfVal(String key, String defaultValue);
}
