/*
 * Shows the collaboration log of an activity as a vertical stack of embedded log cards. After
 * binding, initLog finds the activity instance of the current collaboration entry and fetches its
 * operation records from the hrcs activity service, newest first. buildLogPanel first rebuilds the
 * "logpanel2" container with one child panel per record. Each record is then shown as a
 * hom_commonlogshow form in the child with the matching index. The panels must exist before the
 * forms target them.
 */
package kd.hr.hom.formplugin.web.activity;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hom.business.domain.service.activity.IActivityCommonInfoService;
import kd.hr.hom.business.domain.service.collect.ICooperationManageService;

/**
 * @desc 协作日志UI插件
 */
public class ActivityLogPlugin extends HRDynamicFormBasePlugin {

    private static final Log LOGGER = LogFactory.getLog(ActivityLogPlugin.class);
    private static final String LOG_PANEL = "logpanel2";
    private static final String COLUMN = "column";

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        initLog();
    }

    /**
     * The collaboration entry must carry an "activityins" reference, since its id feeds the record
     * filter. The service call requests the creator, assignment type, time, message and handlers,
     * ordered by "createtime desc", with 20 as its last argument.
     */
    private void initLog() {
        Long entryId = IActivityCommonInfoService.getInstance().getActivityId(this.getView());
        DynamicObject dy = ICooperationManageService.getInstance().queryCooperationById("id,onbrdid,activityins", entryId);
        QFilter billFilter = new QFilter("activityins", "in", dy.getLong("activityins.id"));
        DynamicObjectCollection logs = (DynamicObjectCollection) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSActivityService",
                "getActivityInsOPRecColl",
                new Object[]{"creator,activityins,assigntype,createtime,auditmessage,mulhandler", billFilter, "createtime desc", 20});
        // A null result leaves the log panel as it is and shows no cards.
        if (null == logs) {
            return;
        }
        // Records whose audit message equals the "$$transferremake$$" marker are dropped before
        // the count is taken, so the panel count and the cards stay aligned.
        List<DynamicObject> dynamicObjectList = logs.stream().filter(dynamicObject ->
                !HRStringUtils.equals(dynamicObject.getString("auditmessage"), "$$transferremake$$")
        ).collect(Collectors.toList());

        int size = dynamicObjectList.size();
        buildLogPanel(size);
        // Index i targets child "logpanel2" + i. For example, the third record goes to
        // "logpanel22".
        for (int index = 0; index < size; index++) {
            DynamicObject item = dynamicObjectList.get(index);
            String description = item.getString("auditmessage");
            String operate = item.getString("assigntype");
            LOGGER.info(operate);
            String handler = item.getString("creator.name");
            String handlerNumber = item.getString("creator.number");
            String headSculpture = item.getString("creator.picturefield");
            String handleTime = HRInteDateTimeUtil.formatDate("hrcs_actassignrec", "createtime", item.getDate("createtime"));
            // The joined handler text is sent under both "handler" and "receivorName".
            String receiver = getAllHandlers(item.getDynamicObjectCollection("mulhandler"));
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("hom_commonlogshow");
            showParameter.getOpenStyle().setShowType(ShowType.InContainer);
            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("handlerName", handler);
            paramsMap.put("handletime", handleTime);
            paramsMap.put("headsculpture", HRImageUrlUtil.getImageFullUrl(headSculpture));
            paramsMap.put("handlerNum", handlerNumber);
            paramsMap.put("handler", receiver);
            paramsMap.put("receivorName", receiver);
            paramsMap.put("operate", operate);
            paramsMap.put("description", description);
            paramsMap.put("taskname",
                    ResManager.loadKDString("协作任务", "ActivityCommonPlugin_4", "hr-hom-formplugin", new Object[0]));
            // Only the first card gets isShowBlank "1", and every later card gets "0".
            if (index == 0) {
                paramsMap.put("isShowBlank", "1");
            } else {
                paramsMap.put("isShowBlank", "0");
            }
            showParameter.setCustomParams(paramsMap);
            showParameter.getOpenStyle().setTargetKey(LOG_PANEL + index);
            getView().showForm(showParameter);
        }
    }

    /**
     * Replaces the metadata of the "logpanel2" control with a non-wrapping column flex panel
     * holding size children keyed logpanel20, logpanel21 and so on. With size 0 the panel is
     * rebuilt empty.
     */
    private void buildLogPanel(int size) {
        FlexPanelAp headPanelAp = new FlexPanelAp();
        headPanelAp.setId(LOG_PANEL);
        headPanelAp.setName(ResManager.getLocaleString("日志", "ActivityCommonPlugin_3", "hr-hom-formplugin"));
        headPanelAp.setKey(LOG_PANEL);
        headPanelAp.setDirection(COLUMN);
        headPanelAp.setJustifyContent("flex-start");
        headPanelAp.setAlignItems("stretch");
        headPanelAp.setWrap(false);
        headPanelAp.setGrow(0);

        for (int index = 0; index < size; index++) {
            FlexPanelAp flexPanelAp = createMappedFieldApBuilder(LOG_PANEL + index).build();
            headPanelAp.getItems().add(flexPanelAp);
        }
        this.getView().updateControlMetadata(LOG_PANEL, headPanelAp.createControl());
    }

    /**
     * Each child lays out its content in a centered row with no grow or shrink, and is clickable.
     */
    private static HRFlexPanelAp.Builder createMappedFieldApBuilder(String flexKey) {
        return new HRFlexPanelAp.Builder(flexKey).setDirection("row").setJustifyContent("center").setAlignItems("center").setGrow(0).setShrink(0).setClickable(true);
    }

    /**
     * Joins the multi-handler entries as "name | number" separated by ";". The trailing separator
     * is removed, so two handlers A/001 and B/002 give "A | 001;B | 002". A null collection gives
     * "-", and an empty one gives "".
     */
    private static String getAllHandlers(DynamicObjectCollection dyCol) {
        if (dyCol == null) {
            return "-";
        }
        StringBuilder handlerSb = new StringBuilder();
        dyCol.forEach((item) -> {
            handlerSb.append(item.getString("fbasedataid.name"));
            handlerSb.append(" | ");
            handlerSb.append(item.getString("fbasedataid.number"));
            handlerSb.append(';');
        });
        String handlers;
        int length = handlerSb.length();
        if (length > 0) {
            handlers = handlerSb.deleteCharAt(length - 1).toString();
        } else {
            handlers = "";
        }
        return handlers;
    }
}
