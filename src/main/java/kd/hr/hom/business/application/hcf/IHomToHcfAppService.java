package kd.hr.hom.business.application.hcf;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.common.enums.AttachmentTypeEnum;

/**
 * 入职对接候选人档案（hcf）：候选人的多行信息（银行卡、家庭成员、紧急联系人等）按版本保存。
 * <p>
 * 每条记录带 id、boid（业务对象id，各版本相同）、candidate、createtime、modifytime 与
 * iscurrentversion（是否当前版本）；读取只读当前版本。
 */
public interface IHomToHcfAppService {

    /**
     * Resolved through ServiceFactory. In HomToHcfAppServiceImpl, every read adds iscurrentversion
     * = true, so history rows are never returned. The id of a history row counts as not found for
     * getById and for both deletes. Saving an existing record keeps the current row's id and
     * createtime and stores the old values under a new id. getHisMultiRowEntityById is empty when
     * the id belongs to another candidate.
     */
    static IHomToHcfAppService getInstance() {
        return ServiceFactory.getService(IHomToHcfAppService.class);
    }

    /**
     * 候选人在实体 entityNumber 上的当前记录
     */
    DynamicObjectCollection getHisMultiRowEntity(Long candidateId, String entityNumber);

    /**
     * 候选人在实体 entityNumber 上满足条件的当前记录
     */
    DynamicObjectCollection getHisMultiRowEntity(Long candidateId, String entityNumber, QFilter[] filters);

    /**
     * 候选人的一条当前记录（含 boid）；已删除时为空
     */
    DynamicObjectCollection getHisMultiRowEntityById(Long id, Long candidateId, String entityNumber);

    /**
     * 候选人在单行实体 entityNumber 上的当前记录；没有时为 null
     */
    DynamicObject getSingleRowEntity(Long candidateId, String entityNumber);

    /**
     * 按 id 读取一条当前记录；记录不存在或已删除时抛出 KDBizException
     */
    DynamicObject getById(Long id, String entityNumber);

    /**
     * 保存候选人的单行记录（候选人 id 到记录）：带 boid 的记录写入新版本，原当前版本转为历史版本；
     * 不带 boid 的是新记录，沿用给出的 id。返回 success（Boolean）与 message
     */
    Map<String, Object> saveHisSingleRowEntity(Map<Long, DynamicObject> candidateToRow, String entityNumber);

    /**
     * 档案记录的附件：fbilltype、FInterID（记录 id）、fnumber（附件标识）、fattachmentname、furl
     *
     * @param type 附件类型（IUploadConfigDomainService.getAttachmentType）
     */
    List<DynamicObject> queryAttach(Long pkId, AttachmentTypeEnum type);

    /**
     * 多条档案记录在附件面板 panelKey 中的附件，字段同 queryAttach(Long, AttachmentTypeEnum)
     */
    List<DynamicObject> queryAttach(Set<String> pkIds, AttachmentTypeEnum type, String panelKey);

    /**
     * 按实体读取候选人的当前记录，只带 id、boid、createtime 与给出的字段（逗号分隔）
     *
     * @param dataVersion 版本，0 为当前版本
     */
    Map<String, DynamicObjectCollection> getCandidate(Long candidateId, Map<String, String> entityToFields,
            long dataVersion);

    /**
     * 保存候选人记录：boid 为空的是新记录；否则原当前版本转为历史版本，记录按新值成为当前版本。
     * 返回 success（Boolean）与 message
     */
    Map<String, Object> saveOrUpdateCandidates(List<Map<String, DynamicObjectCollection>> entityToRowsList);

    /**
     * 删除记录并保留历史：记录的各版本都不再是当前版本。返回 success（Boolean）与 message
     */
    Map<String, Object> deleteById(Long id, String entityNumber);

    /**
     * 删除记录及其全部历史版本。返回 success（Boolean）与 message
     */
    Map<String, Object> deleteByIdNoHis(Long id, String entityNumber);
}
