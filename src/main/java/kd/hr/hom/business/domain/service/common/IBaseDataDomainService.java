/*
 * Declares base-data queries used by onboarding: change actions, job level and grade ranges per
 * job, the company of each administrative org, and a generic single-record read; getInstance
 * fetches the implementation from ServiceFactory.
 */
package kd.hr.hom.business.domain.service.common;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * 基础资料领域服务：变动操作、职位的职级职等范围、行政组织所属公司
 */
public interface IBaseDataDomainService {

    static IBaseDataDomainService getInstance() {
        return ServiceFactory.getService(IBaseDataDomainService.class);
    }

    /**
     * 入职可用的变动操作 id
     */
    List<Long> getChgActionIdsByHomMetadata();

    /**
     * 职位的职级职等信息：joblevelScmid、jobgradeScmid（方案 id，无则为 0），
     * joblevelRanges、jobgradeRanges（范围内的职级、职等）；职位不存在时返回空 map
     */
    Map<String, Object> getJobLevelGradeRangeInfoByJobId(long jobId);

    /**
     * 批量取职位的职级职等信息，key 为职位 id
     */
    Map<Long, Map<String, Object>> getJobLevelGradeRangeInfoByJobIds(List<Long> jobIds);

    /**
     * 行政组织 id 到所属公司 id，没有所属公司的组织不在结果中
     */
    Map<Long, Long> getCompanyMapWithAdminorgByRPC(List<Long> orgIds);

    /**
     * Reads one record of the named entity by id, loading only the listed properties.
     */
    DynamicObject getBaseDataInfoById(String entityName, Long id, String properties);
}
