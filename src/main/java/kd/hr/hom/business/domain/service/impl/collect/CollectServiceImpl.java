package kd.hr.hom.business.domain.service.impl.collect;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.domain.repository.OnbrdBillRepository;
import kd.hr.hom.business.domain.service.collect.ICollectService;

public class CollectServiceImpl implements ICollectService {

    private static final HRBaseServiceHelper COLLECT_HELPER = new HRBaseServiceHelper("hom_collect");

    @Override
    public List<Long> workTableCollectOnbIds(String onbrdStatus, String collectStatus, List<Long> adminOrgIds,
            List<Long> hrbuIds) {
        List<Long> onbrdIds = OnbrdBillRepository.findOnbrdBillIdsOfOrgs(onbrdStatus, adminOrgIds, hrbuIds);
        QFilter filter = new QFilter("onboard", "in", onbrdIds).and("collectstatus", "=", collectStatus);
        return Arrays.stream(COLLECT_HELPER.query("onboard", filter.toArray()))
                .map(collect -> collect.getLong("onboard")).distinct().collect(Collectors.toList());
    }
}
