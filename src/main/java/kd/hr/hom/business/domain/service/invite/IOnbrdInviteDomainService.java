package kd.hr.hom.business.domain.service.invite;

import java.util.List;

/**
 * 入职邀请领域服务
 */
public interface IOnbrdInviteDomainService {

    /**
     * 工作台范围内某入职状态、邀请处于某发送状态且候选人处于某登录状态的入职单 id
     */
    List<Long> workTableInviteOnbIds(String onbrdStatus, String sendStatus, String loginStatus, List<Long> adminOrgIds,
            List<Long> hrbuIds);
}
