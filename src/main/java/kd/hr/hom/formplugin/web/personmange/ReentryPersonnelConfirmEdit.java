/*
 * Shows one or more candidate people for a re-entry confirmation and opens a new re-entry
 * application for the chosen one. beforeBindData parses the "data" custom parameter, which is a
 * JSON list of person maps. With one record it fills the form and hides the navigation controls.
 * With several, it builds a ListNode list from the personindexid values and keeps it, with the
 * current id, in the page cache. The next and prev handlers move that cached id and refresh the
 * view, and the following bind shows the matching record. btnok and btntrue both open the
 * application page through skipAgainPage.
 */
package kd.hr.hom.formplugin.web.personmange;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.common.entity.ListNode;
import kd.hr.hom.common.enums.ViewTypeEnum;

/**
 *人员信息确认
 */
public class ReentryPersonnelConfirmEdit extends HRDataBaseEdit {
    private static final Log LOGGER = LogFactory.getLog(ReentryPersonnelConfirmEdit.class);
    /**
     * Page-cache key for the personindexid of the record on screen; beforeBindData writes it in
     * both paths, and next, prev and skipAgainPage read it.
     */
    private static final String NODE_ID = "nodeId";
    /**
     * Page-cache key for the JSON list of ListNode entries, rebuilt on each multi-record bind from
     * every record's personindexid in the incoming order.
     */
    private static final String LIST_NODE = "listNode";

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        this.addClickListeners(new String[]{"btnprev","btnnext","btnok","btntrue"});
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // The parameter must hold a JSON array of maps; a blank value leaves the form unfilled and
        // the buttons at their default state.
        String data = this.getView().getFormShowParameter().getCustomParam("data");
        if (StringUtils.isBlank(data)) {
            LOGGER.info("ReentryPersonnelConfirmEdit is empty");
            return;
        }
        List<Map<String,Object>> resultList = (List<Map<String,Object>>) JSONObject.parseObject(data, List.class);
        LOGGER.info("ReentryPersonnelConfirmEdit resultList {}",resultList);
        if (resultList == null || resultList.isEmpty()) {
            LOGGER.info("ReentryPersonnelConfirmEdit is empty");
            return;
        }
        int size = resultList.size();
        Map<String, Object> result =resultList.get(0);
        // A single match needs no navigation, so its id is cached only so skipAgainPage can pass
        // it on.
        if (size == 1) {
            IPageCache pageCache = this.getView().getPageCache();
            Long pid = HRJSONUtils.getLongValOfCustomParam(result.get("personindexid"));
            pageCache.put(NODE_ID, String.valueOf(pid));
            this.getView().setVisible(Boolean.FALSE
                    ,new String[]{"btnprev","btnnext","btnok","btncancel","mulittippanelap"});
            setValue(result);
        } else {
            IPageCache pageCache = this.getView().getPageCache();
            // On the first bind nothing is cached and nodeId is null, so the first record is
            // shown; after next or prev the cached id selects its record, and an id no longer in
            // the list falls back to the first record.
            Long nodeId = HRJSONUtils.getLongValOfCustomParam(pageCache.get(NODE_ID));
            if (nodeId != null) {
                List<Map<String, Object>> pidResultList = resultList.stream()
                        .filter(person -> nodeId.equals(HRJSONUtils.getLongValOfCustomParam(person.get("personindexid"))))
                        .collect(Collectors.toList());
                if (!CollectionUtils.isEmpty(pidResultList)) {
                    result = pidResultList.get(0);
                }
            }
            this.getView().setVisible(Boolean.FALSE
                    , new String[]{"btntrue", "btnfalse","singletippanelap"});
            setValue(result);
            Long pid = HRJSONUtils.getLongValOfCustomParam(result.get("personindexid"));
            List<Long> pids = resultList.stream()
                    .map(person -> HRJSONUtils.getLongValOfCustomParam(person.get("personindexid")))
                    .collect(Collectors.toList());
            // The node list and the cached id are rewritten on every bind, so they always follow
            // the record actually shown.
            List<ListNode> listNodes = ListNode.getListNodes(pids);
            pageCache.put(LIST_NODE, JSONObject.toJSONString(listNodes));
            pageCache.put(NODE_ID, String.valueOf(pid));
            Long nextId = ListNode.getNextId(listNodes, pid);
            Long prevId = ListNode.getPrevId(listNodes, pid);
            // A neighbour id of 0 is treated as "none", which disables the matching navigation
            // button at either end of the list.
            if (nextId == 0L) {
                this.getView().setEnable(Boolean.FALSE, new String[]{"btnnext"});
            } else {
                this.getView().setEnable(Boolean.TRUE, new String[]{"btnnext"});
            }
            if (prevId == 0L) {
                this.getView().setEnable(Boolean.FALSE, new String[]{"btnprev"});
            } else {
                this.getView().setEnable(Boolean.TRUE, new String[]{"btnprev"});
            }
        }
    }

    private void setValue(Map<String, Object> result) {
        LOGGER.info("ReentryPersonnelConfirmEdit result=== {}",result);
        IDataModel dataModel = this.getView().getModel();
        dataModel.setValue("personindexid",result.get("personindexid"));
        // getOrDefault substitutes a single space only when the key is absent; a key present with
        // a null value still writes null.
        dataModel.setValue("name",result.getOrDefault("name"," "));
        dataModel.setValue("oemployeeno",result.getOrDefault("number"," "));
        // A missing nested section becomes an empty map, so the lookups below yield the space
        // default or null instead of failing.
        Map<String, Object> hrpiPercontact = result.get("hrpi_percontact") == null ? Collections.EMPTY_MAP : (Map<String, Object>) result.get("hrpi_percontact");
        dataModel.setValue("phone",hrpiPercontact.getOrDefault("phone"," "));
        Map<String, Object> hrpiEmpentrel = result.get("hrpi_empentrel") == null ? new HashMap<>() : (Map<String, Object>) result.get("hrpi_empentrel");
        dataModel.setValue("personfield",hrpiEmpentrel.get("employee_id"));
        Map<String, Object> hrpiPernontsprop = result.get("hrpi_pernontsprop") == null ? new HashMap<>() : (Map<String, Object>)result.get("hrpi_pernontsprop");
        dataModel.setValue("gender",hrpiPernontsprop.get("gender_id"));
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // Keys without a handler, such as btncancel, fall through to the empty runnable and do
        // nothing here.
        Map<String, Runnable> params = Maps.newHashMapWithExpectedSize(2);
        params.put("btnprev", this::prev);
        params.put("btnnext", this::next);
        params.put("btnok", this::isThisPerson);
        params.put("btntrue", this::isTrue);
        params.getOrDefault(key, () -> {
        }).run();
    }

    private void isTrue() {
        skipAgainPage();
    }
    public void skipAgainPage() {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setCaption(ResManager.loadKDString("新增再入职申请","OnbrdInfoEdit_19",
                "hr-hom-formplugin",new Object[0]));
        showParameter.setFormId("hom_persononbrdhandlebody");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // Appending the form id to this page's id ties the opened tab to this confirmation page.
        showParameter.setPageId(this.getView().getPageId()+"hom_persononbrdhandlebody");
        showParameter.setStatus(OperationStatus.ADDNEW);
        // Zero onboarding and candidate ids, together with the AGAIN view type, mark the new bill
        // as a fresh re-entry rather than an edit of an existing one.
        showParameter.setCustomParam("onbrdid","0");
        showParameter.setCustomParam("candidateid","0");
        showParameter.setCustomParam("viewtype",ViewTypeEnum.AGAIN.getCode());
        showParameter.setCustomParam("routine_skip",Boolean.TRUE);
        IPageCache pageCache = this.getView().getPageCache();
        // The id comes from the page cache, which beforeBindData sets in both the single-record
        // and multi-record paths.
        Long nodeId = HRJSONUtils.getLongValOfCustomParam(pageCache.get(NODE_ID));
        showParameter.setCustomParam("personindexid",nodeId);
        // The whole current data entity is passed as a Base64 string, so the opened page receives
        // the displayed person fields.
        showParameter.setCustomParam("piddata", SerializationUtils.serializeToBase64(getModel().getDataEntity()));
        this.getView().showForm(showParameter);
    }
    private void isThisPerson() {
        skipAgainPage();
    }

    private void next() {
        IPageCache pageCache = this.getView().getPageCache();
        List<ListNode> listNodes = JSONObject.parseArray(pageCache.get(LIST_NODE), ListNode.class);
        // Both cache entries are written only by the multi-record bind, which is the only case
        // where btnnext and btnprev are visible.
        Long nodeId = Long.valueOf(pageCache.get(NODE_ID));
        Long nextId = ListNode.getNextId(listNodes, nodeId);
        // A result of 0 keeps the current id; the view refresh makes the new id take effect,
        // because beforeBindData selects the shown record by it.
        if (nextId != 0L) {
            pageCache.put(NODE_ID, String.valueOf(nextId));
        }
        this.getView().updateView();
    }

    private void prev() {
        IPageCache pageCache = this.getView().getPageCache();
        List<ListNode> listNodes = JSONObject.parseArray(pageCache.get(LIST_NODE), ListNode.class);
        Long nodeId = Long.valueOf(pageCache.get(NODE_ID));
        // Mirrors next: a result of 0 at the start of the list leaves the cached id unchanged
        // before the refresh.
        Long prevId = ListNode.getPrevId(listNodes, nodeId);
        if (prevId != 0L) {
            pageCache.put(NODE_ID, String.valueOf(prevId));
        }
        this.getView().updateView();
    }
}
