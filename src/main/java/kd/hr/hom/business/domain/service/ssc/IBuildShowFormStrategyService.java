package kd.hr.hom.business.domain.service.ssc;

import java.util.Map;

import kd.bos.form.FormShowParameter;

/**
 * 资料审批的弹窗：按策略构建打开参数（服务名 BuildApproveRejectFormStrategy、BuildApproveFailFormStrategy）
 */
public interface IBuildShowFormStrategyService {

    /**
     * 信息采集的弹窗打开参数
     *
     * @param params 策略需要的参数，可为 null
     */
    FormShowParameter buildFormShowParameter(long collectId, Map<String, Object> params);
}
