/*
 * Writes the fields of an information group from a form view into the records behind them, one
 * record per source page. Fields are grouped by page key in the order each page first appears. For
 * a multi-row group, one entry row is copied into new candidate-archive records. For a single-row
 * group, the existing candidate-archive or onboarding record is updated. Base-data fields are
 * resolved to the referenced object, and in the multi-row path attachment fields are read from the
 * page cache JSON and uploaded after the record is saved.
 */
package kd.hr.hom.business.domain.service.impl.collect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.IFormView;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hom.business.application.hcf.IHomToHcfAppService;
import kd.hr.hom.business.domain.repository.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.collect.ISyncCollectToHcf;
import kd.hr.hom.common.constant.InfoGroupFieldConstants;
import kd.hr.hom.common.entity.InfoGroupAttachEntity;
import kd.hr.hom.common.enums.InfoGroupFieldTypeEnum;
import kd.sdk.hr.hom.common.InfoGroupEntity;

public class SyncCollectToHcfImpl implements ISyncCollectToHcf {

    @Override
    public void fillEntityMap(Map<String, List<InfoGroupEntity.InfoGroupField>> entityMap,
            InfoGroupEntity.InfoGroupField field, String pageKey) {
        // Creates the page's list on first use, so fields keep their order within a page; a field
        // passed twice is appended twice.
        entityMap.computeIfAbsent(pageKey, key -> new ArrayList<>()).add(field);
    }

    @Override
    public long saveMultiEntityByInfoGroup(InfoGroupEntity infoGroup, IFormView view, Long candidateId,
            List<String> hiddenKeys) {
        // The entry collection name is built from the group number in lower case; for example,
        // group number ABC gives entryapabc.
        DynamicObjectCollection rows = view.getModel().getDataEntity(true)
                .getDynamicObjectCollection("entryap" + infoGroup.getInfoGroupNumber().toLowerCase());
        // Walks back from the last row to the nearest row whose entryid is 0. If none of rows 1 to
        // n-1 qualifies, row 0 is used whatever its entryid. The collection must hold at least one
        // row. With entryids [5, 0, 8], index starts at 2, skips row 2 and stops at row 1.
        int index = rows.size() - 1;
        while (index > 0 && rows.get(index).getLong("entryid") != 0L) {
            index--;
        }
        DynamicObject row = rows.get(index);
        // Stays 0 when no field belongs to an hcf_ page, and that 0 is then returned.
        long firstId = 0L;
        for (Map.Entry<String, List<InfoGroupEntity.InfoGroupField>> page : groupByPage(infoGroup, true).entrySet()) {
            // Each page gets a fresh record bound to the candidate, with a new id taken from the
            // ORM id generator for that page's entity.
            DynamicObject record = HomCommonRepository.createEmptyDynamicObject(page.getKey());
            long id = ORM.create().genLongId(page.getKey());
            record.set("id", id);
            record.set("candidate", candidateId);
            Map<String, List<Map<String, Object>>> attachments = new HashMap<>();
            for (InfoGroupEntity.InfoGroupField field : page.getValue()) {
                String name = "entryfield" + field.getFieldId();
                // Hidden keys carry the row index; for example, field 12 in row 1 is hidden under
                // the key entryfield121.
                if (hiddenKeys != null && hiddenKeys.contains(name + index)) {
                    continue;
                }
                if (isAttach(field)) {
                    // Attachments do not come from the row. They are read from the page cache
                    // under field<id>_-1 and held until the record has been saved.
                    attachments.put(field.getFieldKey(), cachedAttachments(view, "field" + field.getFieldId() + "_-1"));
                } else if (InfoGroupFieldConstants.RSM_PTDATA.equals(field.getFieldId())) {
                    record.set("ptstartdate", row.get(name + "_ptstartdate"));
                    record.set("ptendingdate", row.get(name + "_ptendingdate"));
                } else {
                    record.set(field.getFieldKey(), value(record, field.getFieldKey(), row, name));
                }
            }
            DynamicObjectCollection records = new DynamicObjectCollection();
            records.add(record);
            Map<String, DynamicObjectCollection> entityToRows = new HashMap<>(1);
            entityToRows.put(page.getKey(), records);
            // Each page's record is saved in its own call, as a one-entity map holding a single
            // row.
            IHomToHcfAppService.getInstance().saveOrUpdateCandidates(Collections.singletonList(entityToRows));
            // Uploads run after the save, against the page entity, the new record id and the field
            // key.
            attachments.forEach((attachKey, files) -> AttachmentServiceHelper.upload(page.getKey(), id, attachKey, files));
            // Only the first page's id is returned; ids from later pages are saved but not
            // reported.
            firstId = firstId == 0L ? id : firstId;
        }
        return firstId;
    }

    @Override
    public void saveSingleEntityByInfoGroup(InfoGroupEntity infoGroup, IFormView view, Long candidateId, Long onboardId) {
        // Single-row values are read from the main data entity under field<id>, with no row index.
        DynamicObject data = view.getModel().getDataEntity();
        for (Map.Entry<String, List<InfoGroupEntity.InfoGroupField>> page : groupByPage(infoGroup, false).entrySet()) {
            String pageKey = page.getKey();
            // 地址按地址类型分行保存，标准字段组没有自己的记录，都不在此保存
            if ("hcf_canaddress".equals(pageKey) || "hom_standardfield".equalsIgnoreCase(pageKey)) {
                continue;
            }
            // Any page key containing hcf_ is treated as a candidate-archive entity, read by
            // candidate; all other keys are read by the onboarding id.
            boolean isHcf = pageKey.contains("hcf_");
            DynamicObject record = isHcf ? IHomToHcfAppService.getInstance().getSingleRowEntity(candidateId, pageKey)
                    : HomCommonRepository.queryDynamicObjectByPk(pageKey, "", onboardId);
            // A missing onboarding-side record is skipped, while a missing candidate-archive
            // record is created empty and then saved.
            if (record == null && !isHcf) {
                continue;
            }
            if (record == null) {
                record = HomCommonRepository.createEmptyDynamicObject(pageKey);
            }
            for (InfoGroupEntity.InfoGroupField field : page.getValue()) {
                // Attachment fields are not written in the single-row path.
                if (!isAttach(field)) {
                    record.set(field.getFieldKey(), value(record, field.getFieldKey(), data, "field" + field.getFieldId()));
                }
            }
            // Candidate-archive rows go through the history save keyed by candidate; other records
            // are updated in place.
            if (isHcf) {
                Map<Long, DynamicObject> candidateToRow = new HashMap<>(1);
                candidateToRow.put(candidateId, record);
                IHomToHcfAppService.getInstance().saveHisSingleRowEntity(candidateToRow, pageKey);
            } else {
                HomCommonRepository.updateDynamicObject(pageKey, record);
            }
        }
    }

    /**
     * 信息组的字段按来源页面分组；只取候选人档案页面时略过其他页面
     */
    private Map<String, List<InfoGroupEntity.InfoGroupField>> groupByPage(InfoGroupEntity infoGroup, boolean hcfOnly) {
        Map<String, List<InfoGroupEntity.InfoGroupField>> pages = new LinkedHashMap<>();
        // With hcfOnly false, fields from every page are kept; with true, only pages whose key
        // contains hcf_.
        infoGroup.getInfoGroupFieldList().stream().filter(field -> !hcfOnly || field.getPageKey().contains("hcf_"))
                .forEach(field -> fillEntityMap(pages, field, field.getPageKey()));
        return pages;
    }

    /**
     * 页面字段的值；基础资料字段取引用的资料，页面上只有 id（<字段>_id）时按 id 读取
     */
    private Object value(DynamicObject record, String fieldKey, DynamicObject source, String name) {
        IDataEntityProperty property = record.getDataEntityType().getProperties().get(fieldKey);
        Object value = source.get(name);
        // The raw value is returned unchanged when the property is not base data or the value is
        // already an object. A key missing from the record's type yields a null property and also
        // returns the raw value.
        if (!(property instanceof BasedataProp) || value instanceof DynamicObject) {
            return value;
        }
        // Prefers the <name>_id cell and falls back to the cell itself read as a long. For
        // example, _id 0 with a cell of 42 loads object 42 from the base entity, and 0 in both
        // gives null.
        long id = source.getLong(name + "_id") != 0L ? source.getLong(name + "_id") : source.getLong(name);
        return id == 0L ? null : BusinessDataServiceHelper.loadSingleFromCache(id, ((BasedataProp) property).getBaseEntityId());
    }

    private List<Map<String, Object>> cachedAttachments(IFormView view, String key) {
        // The page cache holds one JSON array of attachment entries under cacheAttach.
        String cacheAttach = view.getPageCache().get("cacheAttach");
        List<InfoGroupAttachEntity> attachEntities = cacheAttach == null ? Collections.emptyList()
                : JSON.parseArray(cacheAttach, InfoGroupAttachEntity.class);
        // The first entry whose key matches wins; a missing cache entry or no match gives an empty
        // list.
        return attachEntities.stream().filter(attach -> key.equals(attach.getKey())).findFirst()
                .map(InfoGroupAttachEntity::getAttachments).orElse(Collections.emptyList());
    }

    private boolean isAttach(InfoGroupEntity.InfoGroupField field) {
        // The enum stores the attach type as a string, so it is parsed here to compare with the
        // field's integer type.
        return field.getFieldType() == Integer.parseInt(InfoGroupFieldTypeEnum.ATTACH.getFieldType());
    }
}
