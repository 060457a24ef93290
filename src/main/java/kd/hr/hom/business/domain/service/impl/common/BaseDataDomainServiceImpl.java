/*
 * Reads HR base data for onboarding: the change actions registered for the onboarding bill, the
 * allowed job level and grade ranges of one or more jobs, and the company of each administrative
 * org. Every lookup goes through the common repository. The batch methods key their results by the
 * loaded object's id, so ids that load nothing are left out of the maps.
 */
package kd.hr.hom.business.domain.service.impl.common;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hom.business.domain.repository.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.common.IBaseDataDomainService;

public class BaseDataDomainServiceImpl implements IBaseDataDomainService {

    private static final String CHG_ACTION = "hpfs_chgaction";

    private static final String JOB = "hbjm_jobhr";

    private static final String JOB_LEVEL = "hbjm_joblevelhr";

    private static final String JOB_GRADE = "hbjm_jobgradehr";

    private static final String ADMIN_ORG = "haos_adminorghr";

    /**
     * 变动操作按业务对象登记，入职单的变动操作即入职可用的变动操作
     */
    private static final String ONBRD_BILL = "hom_onbrdinfo";

    @Override
    public List<Long> getChgActionIdsByHomMetadata() {
        // Returns only the ids, in query order; when no action is registered, the list is empty.
        DynamicObject[] actions = HomCommonRepository.queryDynamicObjects(CHG_ACTION, "id",
                new QFilter[]{new QFilter("bizobject", "=", ONBRD_BILL)});
        return Arrays.stream(actions).map(action -> action.getLong("id")).collect(Collectors.toList());
    }

    @Override
    public Map<String, Object> getJobLevelGradeRangeInfoByJobId(long jobId) {
        DynamicObject job = HomCommonRepository.queryDynamicObjectByPk(JOB, "", jobId);
        // An unknown job gives an empty map, not null.
        return job == null ? new HashMap<>() : getJobLevelGradeRangeInfo(job);
    }

    @Override
    public Map<Long, Map<String, Object>> getJobLevelGradeRangeInfoByJobIds(List<Long> jobIds) {
        // Sized by the requested ids; duplicate ids end up under one key.
        Map<Long, Map<String, Object>> jobInfoMap = new HashMap<>(jobIds.size());
        for (DynamicObject job : HomCommonRepository.queryDynamicObjectByPks(JOB, "", jobIds.toArray())) {
            jobInfoMap.put(job.getLong("id"), getJobLevelGradeRangeInfo(job));
        }
        return jobInfoMap;
    }

    /**
     * 职位的职级（职等）范围：所属方案中序号介于职位最低、最高职级（职等）之间的职级（职等），未设的一端不限
     */
    private Map<String, Object> getJobLevelGradeRangeInfo(DynamicObject job) {
        Map<String, Object> info = new HashMap<>(8);
        // Scheme ids are read through the reference and are used directly as the filter values for
        // the range queries.
        long joblevelScmId = job.getLong("joblevelscm.id");
        long jobgradeScmId = job.getLong("jobgradescm.id");
        // Keys are case-sensitive: joblevelScmid, jobgradeScmid, joblevelRanges and
        // jobgradeRanges.
        info.put("joblevelScmid", joblevelScmId);
        info.put("jobgradeScmid", jobgradeScmId);
        info.put("joblevelRanges", getRanges(JOB_LEVEL, "joblevelscm", joblevelScmId, "joblevelseq",
                job.getDynamicObject("lowjoblevel"), job.getDynamicObject("highjoblevel")));
        info.put("jobgradeRanges", getRanges(JOB_GRADE, "jobgradescm", jobgradeScmId, "jobgradeseq",
                job.getDynamicObject("lowjobgrade"), job.getDynamicObject("highjobgrade")));
        return info;
    }

    private List<DynamicObject> getRanges(String entityName, String scmField, long scmId, String seqField,
                                          DynamicObject low, DynamicObject high) {
        // Both bounds are inclusive and compare sequence numbers. For example, low seq 2 and high
        // seq 5 keep entries 2 through 5 of the scheme, and a null high keeps everything from 2
        // up.
        QFilter filter = new QFilter(scmField, "=", scmId);
        if (low != null) {
            filter.and(seqField, ">=", low.getInt(seqField));
        }
        if (high != null) {
            filter.and(seqField, "<=", high.getInt(seqField));
        }
        // Arrays.asList wraps the query array in a fixed-size list.
        return Arrays.asList(HomCommonRepository.queryDynamicObjects(entityName, "id", seqField, new QFilter[]{filter}));
    }

    @Override
    public Map<Long, Long> getCompanyMapWithAdminorgByRPC(List<Long> orgIds) {
        Map<Long, Long> orgCompanyMap = new HashMap<>(orgIds.size());
        for (DynamicObject org : HomCommonRepository.queryDynamicObjectByPks(ADMIN_ORG, "id,company", orgIds.toArray())) {
            // An org without a company reads as 0 and is left out, so that org id has no key in
            // the result.
            long companyId = org.getLong("company.id");
            if (companyId != 0L) {
                orgCompanyMap.put(org.getLong("id"), companyId);
            }
        }
        return orgCompanyMap;
    }

    @Override
    public DynamicObject getBaseDataInfoById(String entityName, Long id, String properties) {
        // The argument order differs from the repository call: the entity comes first, then
        // properties, then the key.
        return HomCommonRepository.queryDynamicObjectByPk(entityName, properties, id);
    }
}
