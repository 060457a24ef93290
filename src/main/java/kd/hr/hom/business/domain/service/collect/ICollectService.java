package kd.hr.hom.business.domain.service.collect;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.form.IFormView;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.hr.hom.common.entity.DynViewParamEntity;
import kd.hr.hom.common.entity.InfoGroupConfigEntity;
import kd.sdk.hr.hom.common.InfoGroupEntity;

/**
 * 信息采集领域服务
 */
public interface ICollectService {

    /**
     * 工作台范围内某入职状态、且信息采集处于某状态的入职单 id
     */
    List<Long> workTableCollectOnbIds(String onbrdStatus, String collectStatus, List<Long> adminOrgIds, List<Long> hrbuIds);

    /**
     * 附件绑定到动态页面的附件面板
     */
    void dynEntityBindAttach(List<Map<String, Object>> attachments, String ctlKey, IFormView view);

    /**
     * 在运行时实体类型上注册信息组字段的属性（属性名为 前缀+字段id+后缀），属性类型取自来源页面的字段；
     * 附件字段不注册
     *
     * @param prefix 前缀：field 或 entryfield
     * @param sample 来源页面的空数据，用于读取来源字段的类型
     */
    void registerDynamicProps(String prefix, DynamicObjectType type, InfoGroupEntity.InfoGroupField field,
            DynamicObject sample, String suffix);

    /**
     * 信息组字段的字段元数据（标识为 field+字段id+后缀），类型取自来源页面的字段
     */
    Field<?> buildField(InfoGroupEntity.InfoGroupField field, String suffix);

    /**
     * 在信息组面板中加入信息组的字段：信息组面板 infogroupfield<编码>，每个字段一个底板 fieldboard<字段id>，
     * 审批页面的字段带审批标识 approveon<字段id>、approveoff<字段id>
     */
    void buildInfoGroupEntity(InfoGroupConfigEntity config, InfoGroupEntity infoGroup, FlexPanelAp panel,
            DynViewParamEntity param);

    /**
     * 候选人的主证件同步到入职单的证件类型、证件号码
     */
    void syncMajorCertInfo(Long candidateId, Long onboardId);

    /**
     * 重新计算入职单信息采集的提交进度（已完成信息组的百分比）
     */
    void syncSubmitPro(long onboardId);
}
