/*
 * Adjusts the spreadsheet import of pre-onboarding entry rows at each stage of the import
 * pipeline, through HREntryImportPlugin callbacks. Building the template drops some columns
 * (phone, onbrd, pbillno and others), adds location code, phone number, email and nationality to
 * the baseinfogroupap group, and renumbers every column. Template and field validation then ignore
 * the dropped and added columns. Validation rebuilds phone from the two added columns and sets
 * transdate. Back-filling assigns generated bill numbers to rows that lack one and hands that
 * list, through the shared custom params, to the step that fills company and job level and grade
 * on those rows.
 */
package kd.hr.hom.formplugin.web.preonbrd;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.KeyValue;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.domain.service.common.IBaseDataDomainService;
import kd.hr.hom.common.constant.BaseDataIdConstants;
import kd.hr.hom.common.util.DateUtils;
import kd.hr.hom.common.util.HOMObjectUtils;
import kd.hr.hom.formplugin.common.PreOnBrdHelper;
import kd.hr.hom.formplugin.web.preonbrd.validator.PreOnBrdValidateHandler;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hrmp.hies.entry.common.dto.FieldHeaderWriterFormat;
import kd.hrmp.hies.entry.common.enu.EntryValidatorEnum;
import kd.hrmp.hies.entry.common.plugin.impt.AfterBackFillDataEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.AfterInitContextArgs;
import kd.hrmp.hies.entry.common.plugin.impt.AfterQueryRefBdEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.AfterValidateEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.BeforeBackFillDataEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.BeforeCreateHeaderColumnEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.BeforeInitValidatorEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.BeforeQueryRefBdEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.BeforeTemplateValidateEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.BeforeValidateEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.HREntryImportPlugin;
import kd.sdk.hr.hom.business.onbrd.IPreOnbrdService;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * 入职档案引入插件
 */

public class PreOnBrdImportPlugin implements HREntryImportPlugin {

    private static final Log logger = LogFactory.getLog(PreOnBrdImportPlugin.class);
    // 不需要引入的字段
    private static final List<String> PRE_IMPORT_TPL_NOT_CONTAIN_FIELD = Arrays.asList("pbillno", "phone", "acompany", "onbrd", "peremail", "nationality", "transdate");

    /**
     * Key of a whole header group that beforeCreateHeaderColumn removes from the template.
     */
    public static final String ENTRYENTITY_ID = "entryentity_id";
    public static final String LABRELSTATUSCLS_ID_FIELD = "labrelstatuscls.id";
    /**
     * Class ids allowed for labor relation status lookups; the plaborrelstatus case adds them as
     * an "in" condition.
     */
    public static final List<Integer> LABRELSTATUSCLS_ID = Arrays.asList(1010, 1020, 1030);
    public static final String LABORRELTYPECLS_ID_FIELD = "laborreltypecls.id";
    /**
     * Class ids allowed for labor relation type lookups, used the same way for plaborreltype.
     */
    public static final List<Integer> LABORRELTYPECLS_ID = Arrays.asList(1010, 1020, 1030, 1040, 1050);
    public static final String ISPERMANWORKPLACE = "ispermanworkplace";
    public static final String ISCONTRACTWORKPLACE = "iscontractworkplace";

    /**
     * Narrows the reference data lookup for selected import fields by adding conditions to the
     * filters already in args. Fields not listed fall to default and keep their filters unchanged.
     * Each added condition is ANDed by addFilter, so it restricts the existing lookup and never
     * widens it.
     */
    @Override
    public void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
        HREntryImportPlugin.super.beforeQueryRefBd(args);
        String fieldId = args.getFieldId();
        QFilter[] filters = args.getFilters();
        switch (fieldId) {
            case "paffaction":
                // Change actions are limited to the ids returned here. An empty or null result
                // adds no condition, so the lookup stays unrestricted and only a log line records
                // it.
                List<Long> chgeventKeys = IBaseDataDomainService.getInstance().getChgActionIdsByHomMetadata();
                if (CollectionUtils.isNotEmpty(chgeventKeys)) {
                    QFilter paffactionFilter = new QFilter("id", "in", chgeventKeys);
                    addFilter(filters, paffactionFilter);
                }else {
                    logger.info("getHpfsChgactionInfo_null");
                }
                break;
            case "plaborreltype":
                // 设置用工关系类型过滤
                QFilter plaborreltypeFilter = new QFilter(LABORRELTYPECLS_ID_FIELD, "in", LABORRELTYPECLS_ID);
                addFilter(filters, plaborreltypeFilter);
                break;
            case "plaborrelstatus":
                // 设置用工关系状态过滤
                QFilter plaborrelStatusFilter = new QFilter(LABRELSTATUSCLS_ID_FIELD, "in", LABRELSTATUSCLS_ID);
                addFilter(filters, plaborrelStatusFilter);
                break;
            case "baselocation":
                // 设置常驻地点过滤
                QFilter baseLocationFilter = new QFilter(ISPERMANWORKPLACE,"=","1");
                addFilter(filters, baseLocationFilter);
                break;
            case "contractlocation":
                // 设置合同地点过滤
                QFilter contractLocationFilter = new QFilter(ISCONTRACTWORKPLACE,"=","1");
                addFilter(filters, contractLocationFilter);
                break;
            case "empgroup":
                // If the business field record with this constant id is not found, the switch
                // breaks early and employee groups are not filtered.
                DynamicObject bussinessfield = IBaseDataDomainService.getInstance()
                        .getBaseDataInfoById("hbss_bussinessfield", BaseDataIdConstants.HBSS_BUSSINESSFIELD_103010, "id");
                if (bussinessfield == null){
                    break;
                }
                // 设置人员分组过滤
                QFilter empGroupFilter = new QFilter("bussinessfield","=", bussinessfield.getLong("id"));
                addFilter(filters, empGroupFilter);
                break;
            // The joblevel and jobgrade cases add the same entryboid condition built against id.
            case "joblevel":
                QFilter levelFilter = new QFilter("entryboid", "=", "id", true);
                addFilter(filters, levelFilter);
                break;
            case "jobgrade":
                QFilter gradeFilter = new QFilter("entryboid", "=", "id", true);
                addFilter(filters, gradeFilter);
                break;
            default:
                break;
        }
        // addFilter changes filter objects inside this same array, so handing the array back is
        // enough to carry the new conditions.
        args.setFilters(filters);
    }

    /**
     * Only the last element of the array is given the extra condition. The loop walks every index
     * but acts only when i equals length - 1. An empty array gets nothing, and a one-element array
     * has its only filter extended.
     */
    private static void addFilter(QFilter[] filters, QFilter filter) {
        for (int i = 0; i < filters.length; i++) {
            if (i == filters.length-1){
                filters[i].and(filter);
            }
        }
    }

    /**
     * Template validation skips pbillno, phone, locationcode, phonecode and transdate. These
     * columns are either left out of the template or added by this plugin, so the template alone
     * cannot satisfy them.
     */
    @Override
    public void beforeTemplateValidate(BeforeTemplateValidateEventArgs args) {
        HREntryImportPlugin.super.beforeTemplateValidate(args);
        List<String> ignoreValidateField = new LinkedList<>();
        ignoreValidateField.add("pbillno");
        ignoreValidateField.add("phone");
        ignoreValidateField.add("locationcode");
        ignoreValidateField.add("phonecode");
        ignoreValidateField.add("transdate");
        args.setIgnoreValidateField(ignoreValidateField);
    }

    /**
     * Applies the same ignore list as beforeTemplateValidate to the import context, then sets the
     * fields the import treats as unique.
     */
    @Override
    public void afterInitContext(AfterInitContextArgs args) {
        HREntryImportPlugin.super.afterInitContext(args);
        List<String> ignoreValidateField = new LinkedList<>();
        ignoreValidateField.add("pbillno");
        ignoreValidateField.add("phone");
        ignoreValidateField.add("locationcode");
        ignoreValidateField.add("phonecode");
        ignoreValidateField.add("transdate");
        args.setIgnoreValidateField(ignoreValidateField);
        HREntryImportPlugin.super.afterInitContext(args);
        // Certificate type and certificate number are set together as the unique fields for
        // imported rows.
        List<String> uniqueFields = new ArrayList<>();
        uniqueFields.add("certificatetype");
        uniqueFields.add("certificatenumber");
        args.setUniqueFields(uniqueFields);
    }

    @Override
    public void beforeValidate(BeforeValidateEventArgs args) {
        HREntryImportPlugin.super.beforeValidate(args);
        List<ImportBillData> billDatas = args.getBillDatas();
        // This joins the two added columns into phone. For example, locationcode "86" with
        // phonecode "13800000000" gives "+86-13800000000". A code that already starts with "+" is
        // kept as it is. A row missing either part gets no phone. Any failure, such as a row
        // without entryentity, is logged and that row is left unchanged.
        billDatas.forEach(data -> {
            JSONObject importObj = data.getData();
            if (importObj != null) {
                try {
                    JSONObject entryEntityJsonObject = importObj.getJSONObject("entryentity");
                    String locationCode = entryEntityJsonObject.getString("locationcode");
                    if (HRStringUtils.isNotEmpty(locationCode) && !locationCode.startsWith("+")) {
                        locationCode = "+" + locationCode;
                    }
                    String phoneCode = entryEntityJsonObject.getString("phonecode");
                    if (HRStringUtils.isNotEmpty(locationCode) && HRStringUtils.isNotEmpty(phoneCode)) {
                        entryEntityJsonObject.put("phone", locationCode + "-" + phoneCode);
                    }
                } catch (Exception e) {
                    logger.error("PreOnBrdImportPlugin:", e.getMessage());
                }
            }
        });
    }

    /**
     * Repeats the phone join done in beforeValidate, so phone is built again from locationcode and
     * phonecode, then fills transdate. A row without entryentity throws inside the try, is logged,
     * and keeps its data as it was.
     */
    @Override
    public void afterValidate(AfterValidateEventArgs args) {
        HREntryImportPlugin.super.afterValidate(args);
        List<ImportBillData> billDatas = args.getBillDatas();
        billDatas.forEach(data -> {
            JSONObject importObj = data.getData();
            if (importObj != null) {
                try {
                    JSONObject entryEntityJsonObject = importObj.getJSONObject("entryentity");
                    String locationCode = entryEntityJsonObject.getString("locationcode");
                    if (HRStringUtils.isNotEmpty(locationCode) && !locationCode.startsWith("+")) {
                        locationCode = "+" + locationCode;
                    }
                    String phoneCode = entryEntityJsonObject.getString("phonecode");
                    if (HRStringUtils.isNotEmpty(locationCode) && HRStringUtils.isNotEmpty(phoneCode)) {
                        entryEntityJsonObject.put("phone", locationCode + "-" + phoneCode);
                    }

                    // transdate is computed by DateUtils from the row's own entryentity values. It
                    // is always written when this line is reached, which replaces any existing
                    // value.
                    entryEntityJsonObject.put("transdate", DateUtils.setTransDate(entryEntityJsonObject));

                } catch (Exception e) {
                    logger.error("PreOnBrdImportPlugin:", e.getMessage());
                }
            }
        });
    }

    /**
     * Does no checks of its own. The queried reference data is passed to validateData of the
     * IPreOnbrdService extension through the plugin proxy, and the null returned from the lambda
     * is discarded.
     */
    @Override
    public void afterQueryRefBd(AfterQueryRefBdEventArgs args) {
        HRPluginProxy<IPreOnbrdService> hrPluginProxy = HRPlugInProxyFactory.create(null, IPreOnbrdService.class, "kd.sdk.hr.hom.business.onbrd.IPreOnbrdService", null);
        hrPluginProxy.callReplace(plugin -> {
            plugin.validateData(args);
            return null;
        });
    }

    /**
     * Gives each row whose entryentity has an empty pbillno a generated bill number. Any exception
     * is only logged, and rows handled before the failure keep their numbers.
     */
    @Override
    public void beforeBackFillData(BeforeBackFillDataEventArgs args) {
        HREntryImportPlugin.super.beforeBackFillData(args);
        try {
            List<ImportBillData> rowData = args.getRowData();
            // This list is the only link to afterBackFillData, which reads it back from the same
            // custom params. It is stored first, so a failure below still hands on the rows
            // numbered so far.
            List<Object> fillpbillnos = new ArrayList<>();
            args.getCustomParams().put("fillpbillnos", fillpbillnos);
            //生成单据编号
            List<String> numbers = PreOnBrdHelper.generateBillNo(rowData.size());
            AtomicInteger index = new AtomicInteger();
            for (ImportBillData rowDatum : rowData) {
                JSONObject entity = rowDatum.getData().getJSONObject("entryentity");
                String pbillno = entity.getString("pbillno");
                // The index advances for every row, so row i always takes numbers[i]. For example,
                // with three rows where the second already has pbillno, the first gets numbers[0],
                // the second keeps its own and numbers[1] goes unused, and the third gets
                // numbers[2].
                String generateBillNo = numbers.get(index.getAndIncrement());
                if (HRStringUtils.isEmpty(pbillno) && generateBillNo != null) {
                    entity.put("pbillno", generateBillNo);
                    fillpbillnos.add(generateBillNo);
                    // 将单据编号写入页面缓存
                    args.getFormView().getPageCache().put("candidatenumber" + generateBillNo, generateBillNo);
                    args.getFormView().getPageCache().saveChanges();
                }
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }

    /**
     * Fills company, job level scheme, job grade scheme, job level and job grade only on the rows
     * numbered in beforeBackFillData. It looks up all organisations and jobs in two batch calls
     * and then refreshes the entryentity view. If fillpbillnos is missing or any step throws, the
     * error is logged and the view is not refreshed.
     */
    @Override
    public void afterBackFillData(AfterBackFillDataEventArgs args) {
        try {
            IDataModel model = args.getFormView().getModel();
            DynamicObjectCollection entryEntity = args.getDataModel().getEntryEntity("entryentity");
            List<String> fillpbillnos = (List<String>) args.getCustomParams().get("fillpbillnos");
            // Rows are matched by pbillno against the list stored in beforeBackFillData. Rows that
            // came in with their own bill number are never touched here.
            List<DynamicObject> fillEntryEntities = entryEntity.stream().filter(e -> fillpbillnos.contains(e.getString("pbillno"))).collect(Collectors.toList());
            Set<Long> orgIds = Sets.newHashSetWithExpectedSize(fillEntryEntities.size());
            Set<Long> jobIds = Sets.newHashSetWithExpectedSize(fillEntryEntities.size());
            for (DynamicObject entryDy : fillEntryEntities){
                long orgId = entryDy.getLong("aadminorg.id");
                // An id of 0 means no organisation or job is set, so it is kept out of the batch
                // lookups.
                if (orgId != 0){
                    orgIds.add(orgId);
                }
                long jobId = entryDy.getLong("ajob.id");
                if (jobId != 0){
                    jobIds.add(jobId);
                }
            }
            // A single call each for organisation-to-company and job-to-level/grade data covers
            // all matched rows, so no remote call is made per row.
            Map<Long, Long> orgCompanyMap = IBaseDataDomainService.getInstance().getCompanyMapWithAdminorgByRPC(Lists.newArrayList(orgIds));
            Map<Long, Map<String, Object>> jobRelationInfoMap = IBaseDataDomainService.getInstance().getJobLevelGradeRangeInfoByJobIds(Lists.newArrayList(jobIds));
            fillEntryEntities.forEach(e -> {
                //根据行政组织设置acompany字段
                DynamicObject adminOrgDy = e.getDynamicObject("aadminorg");
                if (HOMObjectUtils.isNotEmpty(adminOrgDy)){
                    Long adminOrgId = adminOrgDy.getLong("id");
                    // An organisation with no company in the map gets 0L as the company id.
                    model.setItemValueByID(e.getDataEntityType().getProperties().get("acompany"), e, orgCompanyMap.getOrDefault(adminOrgId, 0L));
                }
                DynamicObject ajob = e.getDynamicObject("ajob");
                if (ObjectUtils.isNotEmpty(ajob)){
                    Long aJobId = ajob.getLong("id");
                    Map<String, Object> jobRelationInfo = jobRelationInfoMap.get(aJobId);
                    // This return leaves only the current row's lambda. Its company is already
                    // set, and the remaining rows continue.
                    if (ObjectUtils.isEmpty(jobRelationInfo)){
                        return;
                    }
                    Object joblevelscm = jobRelationInfo.get("joblevelScmid");
                    Object jobgradescm = jobRelationInfo.get("jobgradeScmid");
                    // The scheme values from the job are written only when the row's own scheme
                    // field is empty, so imported values are kept.
                    if(ObjectUtils.isEmpty(e.get("joblevelscm"))){
                        model.setItemValueByID(e.getDataEntityType().getProperties().get("joblevelscm"), e, joblevelscm);
                    }
                    if (ObjectUtils.isEmpty(e.get("jobgradescm"))){
                        model.setItemValueByID(e.getDataEntityType().getProperties().get("jobgradescm"), e, jobgradescm);
                    }
                    List<DynamicObject> jobLevelInfos = (List<DynamicObject>) jobRelationInfo.get("joblevelRanges");
                    List<DynamicObject> jobGradeInfos = (List<DynamicObject>)jobRelationInfo.get("jobgradeRanges");
                    // Level and grade are filled only when the row has none, the job has a scheme,
                    // and exactly one range exists. With two or more ranges the choice is
                    // ambiguous, so the field stays empty.
                    if (ObjectUtils.isEmpty(e.get("joblevel")) && joblevelscm != null && CollectionUtils.isNotEmpty(jobLevelInfos) && jobLevelInfos.size() == 1){
                        model.setItemValueByID(e.getDataEntityType().getProperties().get("joblevel"), e, jobLevelInfos.get(0).get("id"));
                    }
                    if (ObjectUtils.isEmpty(e.get("jobgrade")) && jobgradescm != null && CollectionUtils.isNotEmpty(jobGradeInfos) && jobGradeInfos.size() == 1){
                        model.setItemValueByID(e.getDataEntityType().getProperties().get("jobgrade"), e, jobGradeInfos.get(0).get("id"));
                    }
                }
            });
            // 刷新视图
            args.getFormView().updateView("entryentity");
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }

    /**
     * Builds the final template header in three steps that must run in this order. Columns are
     * removed first, then every remaining field is numbered in one pass, then the numbers are
     * written back to fields and groups.
     */
    @Override
    public void beforeCreateHeaderColumn(BeforeCreateHeaderColumnEventArgs args) {
        HREntryImportPlugin.super.beforeCreateHeaderColumn(args);
        List<KeyValue> headerWriterFormats = args.getHeaderWriterFormats();
        handlePreOnbrdColumn(headerWriterFormats);
        //以生成的map映射作为新的seq
        Map<KeyValue, Integer> fieldSeqMap = getFieldSeqMap(headerWriterFormats);
        //再次循环遍历
        resetAllFieldSeq(headerWriterFormats, fieldSeqMap);
    }

    /**
     * Removes columns from the template and shifts every group's seq down by one. phone and onbrd
     * start the removal list, and the extension service may change that list before it is applied.
     */
    private void handlePreOnbrdColumn(List<KeyValue> headerWriterFormats) {
        List<String> removeHeadColumn = new ArrayList<>();
        removeHeadColumn.add("phone");
        removeHeadColumn.add("onbrd");
        String preOnbrdSvcFullKey = "kd.sdk.hr.hom.business.onbrd.IPreOnbrdService";
        HRPluginProxy<IPreOnbrdService> hrPluginProxy = HRPlugInProxyFactory.create(null, IPreOnbrdService.class, preOnbrdSvcFullKey, null);
        // 由扩展插件调整需移除的表头
        hrPluginProxy.callReplace(plugin -> {
            // The extension receives the mutable list and can add or remove keys. Whatever the
            // list holds afterwards is what gets dropped.
            plugin.preOnbrdTemplateVisibleColumn(removeHeadColumn);
            return null;
        });
        // The entryentity_id group is removed as a whole, before its fields would be filtered.
        headerWriterFormats.removeIf(keyValue -> ENTRYENTITY_ID.equals(keyValue.key));
        // Each group's value is a KeyValue whose value is the list of field KeyValues. Removing
        // from that list changes the group in place.
        headerWriterFormats.forEach(group -> ((List<KeyValue>) ((KeyValue) group.value).value)
                .removeIf(keyValue -> removeHeadColumn.contains(keyValue.key)));

        // Every remaining group's seq drops by one. For example, seq 3 becomes 2.
        headerWriterFormats.forEach(headerWriterFormat -> {
            headerWriterFormat.seq--;
        });
    }

    /**
     * Writes the numbers from fieldSeqMap back to each field. Each group's seq then becomes the
     * lowest seq among its fields. The sorted list is a new copy used only to read its first
     * element, so the group's own list keeps its order. A group must still hold at least one field
     * here, because the first element is read.
     */
    private void resetAllFieldSeq(List<KeyValue> headerWriterFormats, Map<KeyValue, Integer> fieldSeqMap) {
        for (KeyValue headerWriterFormat : headerWriterFormats) {
            List<KeyValue> fieldKeyValueList = (List<KeyValue>) ((KeyValue) headerWriterFormat.value).value;
            for (KeyValue value : fieldKeyValueList) {
                // The new seqs come from the map built in getFieldSeqMap, which already includes
                // the added phone and email fields.
                value.seq = fieldSeqMap.get(value);
            }
            //排序
            fieldKeyValueList = fieldKeyValueList
                    .stream()
                    .sorted(Comparator.comparing(e -> e.seq))
                    .collect(Collectors.toList());
            //重置组的seq
            headerWriterFormat.seq = fieldKeyValueList.get(0).seq;
        }
    }

    /**
     * Numbers every field of every group with one counter that runs across groups. Groups are
     * taken in list order and fields by their current seq within each group. For example, groups
     * holding 3 and 2 fields give the numbers 0–2 and then 3–4.
     */
    private static Map<KeyValue, Integer> getFieldSeqMap(List<KeyValue> headerWriterFormats) {
        //构建的有顺序的map
        Map<KeyValue, Integer> fieldSeqMap = new LinkedHashMap<>();
        // The counter is not reset per group, so numbers keep rising across the whole template.
        Integer seq = 0;
        for (KeyValue headerWriterFormat : headerWriterFormats) {
            //取出所有的子组
            List<KeyValue> fieldKeyValueList = (List<KeyValue>) ((KeyValue) headerWriterFormat.value).value;
            //子组内移除不需要引入的字段
            fieldKeyValueList.removeIf(keyValue -> PRE_IMPORT_TPL_NOT_CONTAIN_FIELD.contains(keyValue.key));
            //子组内加入区位码、联系电话、邮箱、国籍
            addPhoneKeyValue(headerWriterFormat, fieldKeyValueList);
            //排序
            fieldKeyValueList = fieldKeyValueList.stream().sorted(Comparator.comparing(e -> e.seq)).collect(Collectors.toList());
            //再次循环遍历
            for (KeyValue keyValue : fieldKeyValueList) {
                //取得原顺序，并设置以0开始的顺序用0-n做映射{KeyValue:seq}
                fieldSeqMap.put(keyValue, seq++);
            }
        }
        return fieldSeqMap;
    }

    /**
     * Appends locationcode, phonecode, peremail and nationality, in that order, but only to the
     * group keyed baseinfogroupap. Other groups are left unchanged.
     */
    private static void addPhoneKeyValue(KeyValue headerWriterFormat, List<KeyValue> fieldKeyValueList) {
        if ("baseinfogroupap".equals(headerWriterFormat.key)) {
            FieldHeaderWriterFormat locationCodeHeaderWriterFormat = new FieldHeaderWriterFormat();
            locationCodeHeaderWriterFormat.setColWidth(0);
            locationCodeHeaderWriterFormat.setMustInput(true);
            // Each new field's seq is the list size plus one at the moment it is created. Since
            // each add grows the list, a group of 5 fields gives the four new fields seqs 6, 7, 8
            // and 9.
            KeyValue locationCode = new KeyValue("locationcode", ResManager.loadKDString("*区位码", "PreOnBrdImportPlugin_0", "hr-hom-formplugin"), new FieldHeaderWriterFormat[]{locationCodeHeaderWriterFormat}, fieldKeyValueList.size() + 1);
            fieldKeyValueList.add(locationCode);

            FieldHeaderWriterFormat phoneCodeHeaderWriterFormat = new FieldHeaderWriterFormat();
            phoneCodeHeaderWriterFormat.setColWidth(0);
            // The location code and phone number columns are marked must-input. Email and
            // nationality below are not.
            phoneCodeHeaderWriterFormat.setMustInput(true);
            KeyValue phoneCode = new KeyValue("phonecode", ResManager.loadKDString("*联系电话", "PreOnBrdImportPlugin_1", "hr-hom-formplugin"), new FieldHeaderWriterFormat[]{phoneCodeHeaderWriterFormat}, fieldKeyValueList.size() + 1);
            fieldKeyValueList.add(phoneCode);

            FieldHeaderWriterFormat mailHeaderWriterFormat = new FieldHeaderWriterFormat();
            mailHeaderWriterFormat.setColWidth(0);
            mailHeaderWriterFormat.setMustInput(false);
            KeyValue perEmail = new KeyValue("peremail", ResManager.loadKDString("邮箱", "PreOnBrdImportPlugin_2", "hr-hom-formplugin"), new FieldHeaderWriterFormat[]{mailHeaderWriterFormat}, fieldKeyValueList.size() + 1);
            fieldKeyValueList.add(perEmail);

            FieldHeaderWriterFormat nationalityHeaderWriterFormat = new FieldHeaderWriterFormat();
            nationalityHeaderWriterFormat.setColWidth(0);
            nationalityHeaderWriterFormat.setMustInput(false);
            KeyValue nationality = new KeyValue("nationality", ResManager.loadKDString("国籍", "PreOnBrdImportPlugin_3", "hr-hom-formplugin"), new FieldHeaderWriterFormat[]{nationalityHeaderWriterFormat}, fieldKeyValueList.size() + 1);
            fieldKeyValueList.add(nationality);
        }
    }

    /**
     * Registers PreOnBrdValidateHandler as the custom validator. It is built with the billno read
     * from the form's current data entity.
     */
    @Override
    public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
        HREntryImportPlugin.super.beforeInitValidator(args);
        IDataModel model = args.getFormView().getModel();
        String billno = model.getDataEntity().getString("billno");
        args.setValidator(EntryValidatorEnum.CUSTOM_VALIDATOR, new PreOnBrdValidateHandler(billno));
    }
}
