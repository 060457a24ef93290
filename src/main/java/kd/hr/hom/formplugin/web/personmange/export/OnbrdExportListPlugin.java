/*
 * During list export, this code fills extra columns on each exported row from its matching
 * hom_onbrdinfo record. The phone number is split into area and number codes, and the job grade
 * and job level are written as their names. All matching records are loaded in one query by the
 * rows' ids, then looked up by id for each row. A column is written only when the export row's
 * entity type actually has that field.
 */
package kd.hr.hom.formplugin.web.personmange.export;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hom.business.domain.repository.common.HomCommonRepository;
import kd.hr.hom.common.util.HOMObjectUtils;

/**
 * 新增员工导出处理插件
 */
public class OnbrdExportListPlugin extends AbstractListPlugin{
    @Override
    public void afterQueryOfExport(AfterQueryOfExportEvent event) {
        DynamicObject[] exportDatas = event.getQueryValues();
        if (HRArrayUtils.isEmpty(exportDatas)){
            return;
        }
        // Ids are collected into a set, so duplicate rows cause only one lookup each.
        Set<Long> ids = Arrays.stream(exportDatas).map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toSet());
        String properties = "phone" + ',' + "ajobgrade" + ',' + "ajoblevel";
        DynamicObject[] onbrdinfos = HomCommonRepository.queryDynamicObjectByPks("hom_onbrdinfo", properties, ids.toArray());
        // Records are keyed by id. If a key repeats, the later record replaces the earlier one.
        Map<Long, DynamicObject> onbrdinfoMap = Arrays.stream(onbrdinfos).collect(Collectors.toMap(onbrdinfo -> onbrdinfo.getLong("id"), onbrdinfo -> onbrdinfo, (oldValue, newValue) -> newValue));
        // Field names come from the first row's entity type and are used as the column check for
        // every row.
        Set<String> fieldNames = exportDatas[0].getDataEntityType().getProperties().stream().map(IMetadata::getName).collect(Collectors.toSet());
        for (DynamicObject data : exportDatas) {
            DynamicObject onbrdinfo = onbrdinfoMap.get(data.getLong("id"));
            String phone = onbrdinfo.getString("phone");
            // The phone is split on "-", and only exactly two parts are used. The first part loses
            // its first character, so "+86-13800000000" gives locationcode "86" and phonecode
            // "13800000000". A phone with no hyphen or with several leaves both columns unchanged.
            String[] phones = phone.split("-");
            if (phones.length == 2 && fieldNames.contains("locationcode") && fieldNames.contains("phonecode")){
                data.set("locationcode", phones[0].substring(1));
                data.set("phonecode", phones[1]);
            }
            DynamicObject ajobgrade = onbrdinfo.getDynamicObject("ajobgrade");
            // The grade name is copied only when the record has a job grade set and the export has
            // an "ajobgradetext" column. The job level below follows the same rule.
            if (!HOMObjectUtils.isEmpty(ajobgrade) && fieldNames.contains("ajobgradetext")){
                data.set("ajobgradetext",ajobgrade.getString("name"));
            }
            DynamicObject ajoblevel = onbrdinfo.getDynamicObject("ajoblevel");
            if (!HOMObjectUtils.isEmpty(ajoblevel) && fieldNames.contains("ajobleveltext")){
                data.set("ajobleveltext",ajoblevel.getString("name"));
            }
        }

    }
}
