package kd.hr.hom.formplugin.web.collectconfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;
import kd.hr.hom.business.application.hcf.IHomToHcfAppService;
import kd.hr.hom.common.entity.InfoGroupConfigEntity;
import kd.sdk.hr.hom.common.InfoGroupEntity;

/** A candidate's collect activity with its file (base info, a training, a previous job) and the collect configuration. */
public final class CollectFixtures {

    /**
     * Ids of the configured groups and fields. The dynamic form builds its control keys from them,
     * e.g. "field" + GENDER.
     */
    public static final long BASE = 1394580938000001000L;
    public static final long GENDER = 1394580938000001001L;
    public static final long NAMEEN = 1394580938000001002L;
    public static final long TRAINING = 1394580938000002001L;
    public static final long COMPANY = 1394580938000003001L;

    private CollectFixtures() {
    }

    /**
     * values alternate key, value. An odd count fails at values[i + 1], e.g. with 3 values when i
     * is 2. A key that is not a String fails its cast.
     */
    public static DynamicObject save(String entity, Object... values) {
        DynamicObject row = Store.newObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        Store.save(row);
        return row;
    }

    /** A waiting bill's collect activity; the candidate's file: gender 男, English name Zhang, training Java, job at ACME. */
    public static DynamicObject collect() {
        DynamicObject male = save("hbss_sex", "id", 1010L, "name", "男");
        DynamicObject candidate = save("hcf_candidate", "name", "张三");
        // enrollstatus "2" marks the bill as waiting. The collect reaches the candidate through
        // onboard.candidate.
        DynamicObject bill = save("hom_onbrdinfo", "name", "张三", "enrollstatus", "2", "candidate", candidate);
        long candidateId = candidate.getLong("id");
        DynamicObject base = Store.newObject("hcf_canbaseinfo");
        base.set("gender", male);
        base.set("nameen", "Zhang");
        // Base info is a single-row history entity keyed by candidate id. Trainings and jobs go
        // through saveOrUpdateCandidates instead.
        IHomToHcfAppService.getInstance().saveHisSingleRowEntity(Map.of(candidateId, base), "hcf_canbaseinfo");
        hcfRow("hcf_cantraining", candidateId, "trainingname", "Java");
        hcfRow("hcf_canprework", candidateId, "company", "ACME");
        // The returned collect has collectstatus "10" and approvestatus "1", with no
        // infogroupentry rows yet.
        return save("hom_collect", "onboard", bill, "collectstatus", "10", "approvestatus", "1");
    }

    /**
     * Saves a one-row collection of the entity, tied to the candidate and holding one field value.
     */
    private static void hcfRow(String entity, long candidateId, String field, Object value) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.add(Store.newObject(entity));
        rows.get(0).set("candidate", candidateId);
        rows.get(0).set(field, value);
        IHomToHcfAppService.getInstance().saveOrUpdateCandidates(List.of(Map.of(entity, rows)));
    }

    /** Base info (gender needs approval, the English name not), trainings and previous jobs (multi-row). */
    public static InfoGroupConfigEntity config() {
        InfoGroupConfigEntity config = new InfoGroupConfigEntity();
        config.setConfigName("入职资料");
        // Groups are kept in this order: base01, train01, work01. Tests rely on it for tab order
        // and for infogroupentry indexes. Only train01 and work01 are multi-row. The list is a
        // mutable ArrayList.
        config.setInfoGroupEntityList(new ArrayList<>(List.of(
                group(BASE, "base01", false, field(GENDER, "hcf_canbaseinfo", "gender", true),
                        field(NAMEEN, "hcf_canbaseinfo", "nameen", false)),
                group(1394580938000002000L, "train01", true, field(TRAINING, "hcf_cantraining", "trainingname", true)),
                group(1394580938000003000L, "work01", true, field(COMPANY, "hcf_canprework", "company", true)))));
        return config;
    }

    private static InfoGroupEntity group(long id, String number, boolean multiple, InfoGroupEntity.InfoGroupField... fields) {
        InfoGroupEntity group = new InfoGroupEntity();
        group.setInfoGroupId(id);
        group.setInfoGroupNumber(number);
        // The name equals the number, so groups are shown as "base01" and so on.
        group.setInfoGroupName(number);
        group.setMultipleEntity(multiple);
        group.setInfoGroupFieldList(new ArrayList<>(Arrays.asList(fields)));
        return group;
    }

    private static InfoGroupEntity.InfoGroupField field(long id, String page, String key, boolean approve) {
        InfoGroupEntity.InfoGroupField field = new InfoGroupEntity.InfoGroupField();
        field.setFieldId(id);
        // Field name and key are the same value.
        field.setFieldName(key);
        field.setPageKey(page);
        field.setFieldKey(key);
        field.setFieldApprove(approve);
        return field;
    }

    /**
     * Opens the collect page (a bill form of the collect activity) and, in it, the dynamic info-group
     * form as the page's own plug-in (CollectActivityPlugin) does, with config() in place of the collect's
     * template (the page shows the re-match form until then): the manage form type, the candidate, and on
     * an approval page the approve flag.
     */
    public static FormView openDyn(String pageFormId, DynamicObject collect) {
        // The bill page must be open first, because the dynamic form is shown inside its
        // infogrouppanel container.
        FormView page = Driver.openBill(pageFormId, collect.getPkValue(), null);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hom_infogroupdyn");
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey("infogrouppanel");
        parameter.setCustomParam("config", config());
        parameter.setCustomParam("formtype", "manage");
        // onboardid carries the candidate's id, not the bill's id.
        parameter.setCustomParam("onboardid", collect.getLong("onboard.candidate.id"));
        // Only form ids starting with hom_collectapprove get the approve flag, e.g.
        // hom_collectapproveing.
        if (pageFormId.startsWith("hom_collectapprove")) {
            parameter.setCustomParam("approve", "1");
        }
        page.showForm(parameter);
        return page.getEmbeddedForm("infogrouppanel");
    }
}
