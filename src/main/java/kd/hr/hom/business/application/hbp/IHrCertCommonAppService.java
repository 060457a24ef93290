/*
 * Declares the license check for the onboarding application, returning its outcome as a string
 * map; the instance comes from ServiceFactory.
 */
package kd.hr.hom.business.application.hbp;

import java.util.Map;

import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * 许可校验服务
 */
public interface IHrCertCommonAppService {

    static IHrCertCommonAppService getInstance() {
        return ServiceFactory.getService(IHrCertCommonAppService.class);
    }

    /**
     * 校验入职应用的许可：infoType（VerifyCertTypeEnum）、message、showMessage（"true" 时提示 message）
     */
    Map<String, String> validate(int type);
}
