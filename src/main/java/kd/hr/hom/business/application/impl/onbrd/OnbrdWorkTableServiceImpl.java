package kd.hr.hom.business.application.impl.onbrd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hom.business.application.onbrd.IOnbrdWorkTableService;
import kd.hr.hom.business.domain.repository.OnbrdBillRepository;
import kd.hr.hom.common.enums.OnbrdStatusEnum;

public class OnbrdWorkTableServiceImpl implements IOnbrdWorkTableService {

    private static final Log LOGGER = LogFactory.getLog(OnbrdWorkTableServiceImpl.class);

    @Override
    @SuppressWarnings("unchecked")
    public List<Long> getOnbsIdForTable(Map<String, Object> params, String type) {
        List<String> causes = (List<String>) params.get("ExceptionCause");
        QFilter checkinFilter = new QFilter("ischeckinexception", "=", Boolean.TRUE).and("exceptioncause", "in", causes);
        List<Long> onbrdIds = OnbrdBillRepository.findOnbrdBillIdsOfOrgs(OnbrdStatusEnum.WAIT_ONBRD.getValue(),
                (List<Long>) params.get("adminorgids"), (List<Long>) params.get("hrbuids"), checkinFilter);
        LOGGER.info("OnbrdWorkTableService.getOnbsIdForTable type:{}, size:{}", type, onbrdIds.size());
        return onbrdIds;
    }

    @Override
    public Map<String, Object> getStringObjectMap(HRPageCache pageCache) {
        Map<String, Object> map = new HashMap<>(2);
        map.put("hrbuids", toLongList(pageCache.get("hrbuids", List.class)));
        map.put("adminorgids", toLongList(pageCache.get("adminorgids", List.class)));
        return map;
    }

    private static List<Long> toLongList(List<?> ids) {
        return ids == null ? null : ids.stream().map(id -> Long.valueOf(String.valueOf(id))).collect(Collectors.toList());
    }
}
