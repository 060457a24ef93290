package kd.hr.hom.business.domain.service.collect;

import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.sdk.hr.hom.common.InfoGroupEntity;

/**
 * 采集的资料写入候选人档案（hcf）及入职单
 */
public interface ISyncCollectToHcf {

    /**
     * 字段按其来源页面归入 map
     */
    void fillEntityMap(Map<String, List<InfoGroupEntity.InfoGroupField>> entityMap, InfoGroupEntity.InfoGroupField field,
            String pageKey);

    /**
     * 多行信息组新增的一行（分录 entryap<编码> 中还没有 entryid 的行）保存为候选人档案的新记录，
     * 附件取自页面缓存中该行（-1）的附件；隐藏的字段（entryfield<字段id><行号>）不保存。返回新记录的 id
     */
    long saveMultiEntityByInfoGroup(InfoGroupEntity infoGroup, IFormView view, Long candidateId, List<String> hiddenKeys);

    /**
     * 单行信息组的字段值（field<字段id>）保存到候选人档案的当前记录（没有时新建），非档案页面的保存到入职单的记录
     */
    void saveSingleEntityByInfoGroup(InfoGroupEntity infoGroup, IFormView view, Long candidateId, Long onboardId);
}
