/*
 * Narrows the F7 selection lists of base-data fields on the pre-onboarding form. registerListener
 * attaches this plugin to six fields, and beforeF7Select builds a QFilter chosen by the property
 * name, adding it to the event's custom filters when it is not null. Change actions are limited to
 * enabled actions whose ids come from IBaseDataDomainService. The level and grade scheme fields
 * are pinned to the scheme ids of the job on the current "entryentity" row, while the level and
 * grade fields are limited to that job's ranges and to any scheme already set on the row.
 * certificatetype is registered but falls to the default case and gets no filter.
 */
package kd.hr.hom.formplugin.web.preonbrd;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.business.domain.service.common.IBaseDataDomainService;
import kd.hr.hom.common.util.HOMObjectUtils;

import org.apache.commons.collections.CollectionUtils;

/**
 * @Description 入职单据f7过滤
 */
public class PreOnBrdF7SelectEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    private static final Log LOGGER = LogFactory.getLog(PreOnBrdF7SelectEdit.class);

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);

        // Each control is used as returned, so every one of these keys must exist on the view.
        BasedataEdit certificateTypeEdit = this.getView().getControl("certificatetype");
        certificateTypeEdit.addBeforeF7SelectListener(this);

        BasedataEdit ajoblevelEdit = this.getView().getControl("joblevel");
        ajoblevelEdit.addBeforeF7SelectListener(this);

        BasedataEdit ajobgradeEdit = this.getView().getControl("jobgrade");
        ajobgradeEdit.addBeforeF7SelectListener(this);

        BasedataEdit ajoblevelscmEdit = this.getView().getControl("joblevelscm");
        ajoblevelscmEdit.addBeforeF7SelectListener(this);

        BasedataEdit ajobgradescmEdit = this.getView().getControl("jobgradescm");
        ajobgradescmEdit.addBeforeF7SelectListener(this);

        BasedataEdit affactionEdit = this.getView().getControl("paffaction");
        affactionEdit.addBeforeF7SelectListener(this);

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // The field name decides which filter is built; a field with no case leaves filter null.
        String propertyName = beforeF7SelectEvent.getProperty().getName();
        QFilter filter = null;
        switch (propertyName) {

            case "paffaction":
                filter = this.getQFilterChgevent();
                break;

            case "joblevel":
                filter = this.getQFilterWithAjoblevel();
                break;
            case "jobgrade":
                filter = this.getQFilterWithAjobgrade();
                break;
            case "joblevelscm":
                filter = this.getQFilterWithJoblevelScm();
                break;
            case "jobgradescm":
                filter = this.getQFilterWithJobgradeScm();
                break;
            default:
                break;
        }

        // A null filter adds nothing, so the list stays unfiltered for that field.
        if (!HRObjectUtils.isEmpty(filter)) {
            beforeF7SelectEvent.getCustomQFilters().add(filter);
        }
    }


    /**
     * 变动操作的过滤条件
     */
    private QFilter getQFilterChgevent() {
        List<Long> chgeventKeys = IBaseDataDomainService.getInstance().getChgActionIdsByHomMetadata();
        QFilter qFilter = new QFilter("enable", "in", "1");
        if (CollectionUtils.isNotEmpty(chgeventKeys)) {
            qFilter.and("id", "in", chgeventKeys);
        } else {
            // With no action ids, the always-false "1!=1" makes the list show nothing instead of
            // every enabled action.
            qFilter.and(QFilter.of("1!=1"));
            LOGGER.info("getHpfsChgactionInfo_null");
        }
        return qFilter;

    }

    private QFilter getQFilterWithJoblevelScm() {
        long joblevelscmId = getJobLevelGradeScmId().item1;

        // Zero means the row has no job or the job has no level scheme, and then no filter is
        // applied.
        return joblevelscmId == 0 ? null : new QFilter("id", "=", joblevelscmId);
    }

    private QFilter getQFilterWithJobgradeScm() {
        long jobgradescmId = getJobLevelGradeScmId().item2;

        return jobgradescmId == 0 ? null : new QFilter("id", "=", jobgradescmId);
    }

    private Tuple<Long, Long> getJobLevelGradeScmId() {
        long joblevelscmId = 0;
        long jobgradescmId = 0;
        // All job lookups read the currently selected row of entryentity and take its job id
        // through "ajob.id".
        int entryCurrentRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObject currentRowDy = this.getModel().getEntryEntity("entryentity").get(entryCurrentRowIndex);

        long jobId = currentRowDy.getLong("ajob.id");

        Map<String, Object> jobInfoMap = new HashMap<>(8);
        // A job id of 0 skips the service call, and the empty map then yields zero for both scheme
        // ids.
        if (jobId != 0) {
            jobInfoMap = IBaseDataDomainService.getInstance().getJobLevelGradeRangeInfoByJobId(jobId);
        }
        // Guards against the service returning null, which would leave both ids at zero.
        if (jobInfoMap != null) {
            joblevelscmId = HOMObjectUtils.getLongValOfCustomParam(jobInfoMap.get("joblevelScmid"));
            jobgradescmId = HOMObjectUtils.getLongValOfCustomParam(jobInfoMap.get("jobgradeScmid"));
        }
        // item1 is the level scheme id and item2 the grade scheme id, as the two callers above
        // read them.
        return Tuple.create(joblevelscmId, jobgradescmId);
    }

    private QFilter getQFilterWithAjoblevel() {
        int entryCurrentRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObject currentRowDy = this.getModel().getEntryEntity("entryentity").get(entryCurrentRowIndex);

        Long jobId =  currentRowDy.getLong ("ajob.id");

        QFilter qFilter=null;
        QFilter idFilter=null;
        //职务序列
        long joblevelscmId = currentRowDy.getLong("joblevelscm.id");
        if(joblevelscmId!=0){
            qFilter = new QFilter("joblevelscm","=",joblevelscmId);
        }

        List<DynamicObject> jobLevels=null;
        //如果null，重取
        if(CollectionUtils.isEmpty(jobLevels)){
            Tuple<List<DynamicObject>, List<DynamicObject>> levelGradeTuple = getLevelGradeRangesByJobId(jobId);
            jobLevels = levelGradeTuple.item1;
        }

        if(jobLevels!=null&&!jobLevels.isEmpty()){
            List<Long> jobLevelIdList = jobLevels.stream().map(jobLevel -> jobLevel.getLong("id")).collect(Collectors.toList());
            idFilter = new QFilter("id","in",jobLevelIdList);
        }
        if(idFilter!=null){
            // Example: range ids [5, 6] and scheme 7 give "id in (5, 6) and joblevelscm = 7"; with
            // neither, the result is null and no filter is added.
            qFilter=qFilter==null?idFilter:idFilter.and(qFilter);
        }
        LOGGER.info("qFilter:{}", qFilter == null ? "null" : qFilter.toString());

        return qFilter;
    }



    private Tuple<List<DynamicObject>, List<DynamicObject>> getLevelGradeRangesByJobId(Long jobId) {
        Map<String, Object> jobInfoMap = new HashMap<>();
        // jobId is unboxed for the comparison; 0 means no job, so the map stays empty and both
        // lists are returned empty.
        if(jobId!=0) {
            jobInfoMap = IBaseDataDomainService.getInstance().getJobLevelGradeRangeInfoByJobId(jobId);
        }
        List<DynamicObject> jobGrades = new ArrayList<>();
        List<DynamicObject> jobLevels = new ArrayList<>();
        // A null or empty map leaves both lists empty; a missing key gives a null list, which the
        // callers check before use.
        if (jobInfoMap != null && !jobInfoMap.isEmpty()) {
            jobGrades = (List<DynamicObject>) jobInfoMap.get("jobgradeRanges");
            jobLevels = (List<DynamicObject>) jobInfoMap.get("joblevelRanges");
        }
        // Levels come first and grades second; the two filter methods depend on this order.
        return Tuple.create(jobLevels, jobGrades);
    }


    private QFilter getQFilterWithAjobgrade() {
        int entryCurrentRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObject currentRowDy = this.getModel().getEntryEntity("entryentity").get(entryCurrentRowIndex);

        Long jobId = currentRowDy.getLong("ajob.id");

        QFilter qFilter = null;

        // A grade scheme already set on the row restricts grades to that scheme.
        long jobgradeScmId = currentRowDy.getLong("jobgradescm.id");
        if (jobgradeScmId != 0) {
            qFilter = new QFilter("jobgradescm", "=", jobgradeScmId);
        }
        QFilter idFilter = null;
        //职等序列
        List<DynamicObject> jobGrades=null;
        //如果null，重取
        if(CollectionUtils.isEmpty(jobGrades)){
            Tuple<List<DynamicObject>, List<DynamicObject>> levelGradeTuple = getLevelGradeRangesByJobId(jobId);
            jobGrades = levelGradeTuple.item2;
        }
        if (jobGrades != null && !jobGrades.isEmpty()) {
            List<Long> jobGradeIdList = jobGrades.stream().map(jobGrade -> jobGrade.getLong("id")).collect(Collectors.toList());
            idFilter = new QFilter("id", "in", jobGradeIdList);
        }
        if (idFilter != null) {
            // Combines as for job levels: the range ids and the row's scheme when both exist,
            // whichever one exists otherwise, or null.
            qFilter = qFilter == null ? idFilter : idFilter.and(qFilter);
        }
        LOGGER.info("qFilter:{}", qFilter == null ? "null" : qFilter.toString());
        return qFilter;
    }

}
