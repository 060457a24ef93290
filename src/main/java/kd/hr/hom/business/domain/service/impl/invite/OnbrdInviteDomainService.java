/*
 * Finds onboarding bills on the work table whose invitations match a given send status and login
 * status.
 */
package kd.hr.hom.business.domain.service.impl.invite;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.domain.repository.OnbrdBillRepository;
import kd.hr.hom.business.domain.service.invite.IOnbrdInviteDomainService;

public class OnbrdInviteDomainService implements IOnbrdInviteDomainService {

    private static final HRBaseServiceHelper INVITE_HELPER = new HRBaseServiceHelper("hom_invitesendbill");

    @Override
    public List<Long> workTableInviteOnbIds(String onbrdStatus, String sendStatus, String loginStatus,
            List<Long> adminOrgIds, List<Long> hrbuIds) {
        // First narrows to bills with the given onboarding status within the admin orgs and HR
        // business units.
        List<Long> onbrdIds = OnbrdBillRepository.findOnbrdBillIdsOfOrgs(onbrdStatus, adminOrgIds, hrbuIds);
        QFilter filter = new QFilter("onbrd", "in", onbrdIds).and("sendstatus", "=", sendStatus)
                .and("loginstatus", "=", loginStatus);
        // Only the onbrd column is read; distinct removes bills that have several matching
        // invitations and keeps first-seen order.
        return Arrays.stream(INVITE_HELPER.query("onbrd", filter.toArray()))
                .map(invite -> invite.getLong("onbrd")).distinct().collect(Collectors.toList());
    }
}
