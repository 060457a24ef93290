/*
 * Handles ending the onboarding of one or more candidates. The service opens the modal breakup
 * page with the selected bill ids, and checks each id against the bill's enrollstatus. It then
 * marks the bills as broken up with the chosen type, reason and remarks. Validation and update
 * both load bills through the shared findBills helper, which accepts ids of any type whose text is
 * a long.
 */
package kd.hr.hom.business.application.impl.onbrd;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.application.onbrd.IOnbrdBreakupAppService;
import kd.hr.hom.business.domain.repository.OnbrdBillRepository;
import kd.hr.hom.common.enums.OnbrdStatusEnum;
import kd.hr.hom.formplugin.web.personmange.OnbrdBreakupEdit;
import kd.sdk.hr.common.entity.ValidResult;
import kd.sdk.hr.common.enums.TipTypeEnum;

/**
 * 入职终止应用服务
 */
public class OnbrdBreakupAppServiceImpl implements IOnbrdBreakupAppService {

    /**
     * 打开入职终止页面
     */
    public void showOnbrdBreakupPage(IFormView view, Long[] onbrdIds, CloseCallBack closeCallBack) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hom_onbrdbreakup");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setStatus(OperationStatus.ADDNEW);
        // The page reads this list back under breakup_onbrd_person_ids; ADDNEW opens it as a new
        // entry instead of an existing record.
        showParameter.setCustomParam("breakup_onbrd_person_ids", Arrays.asList(onbrdIds));
        showParameter.setCloseCallBack(closeCallBack);
        view.showForm(showParameter);
    }

    @Override
    public Map<Long, ValidResult> validateBreakupData(List<Object> onbrdIds, DynamicObject breakupInfo) {
        // Bills are indexed by id so that each requested id can be looked up, and a missing bill
        // can be told apart from a found one.
        Map<Long, DynamicObject> bills = Arrays.stream(findBills(onbrdIds))
                .collect(Collectors.toMap(bill -> bill.getLong("id"), bill -> bill));
        Map<Long, ValidResult> result = new HashMap<>();
        // Ids come in as Object, for example the text "1001" or a Long; each is parsed through its
        // text so both forms match the map's Long keys.
        for (Object id : onbrdIds) {
            Long onbrdId = Long.valueOf(id.toString());
            DynamicObject bill = bills.get(onbrdId);
            // A requested id with no bill means the bill was deleted after it was selected.
            if (bill == null) {
                result.put(onbrdId, new ValidResult(TipTypeEnum.ERROR.getName(), ResManager.loadKDString(
                        "入职单不存在，可能已被删除。", "OnbrdBreakupAppService_0", "hr-hom-business")));
            } else if (OnbrdStatusEnum.HAS_ONBRD.toString().equals(bill.getString("enrollstatus"))) {
                result.put(onbrdId, new ValidResult(TipTypeEnum.ERROR.getName(), String.format(ResManager.loadKDString(
                        "%s已入职，不能终止入职。", "OnbrdBreakupAppService_1", "hr-hom-business"), bill.getString("name"))));
            } else if (OnbrdStatusEnum.BREAK_UP.toString().equals(bill.getString("enrollstatus"))) {
                result.put(onbrdId, new ValidResult(TipTypeEnum.ERROR.getName(), String.format(ResManager.loadKDString(
                        "%s已终止入职，不能重复终止。", "OnbrdBreakupAppService_2", "hr-hom-business"), bill.getString("name"))));
            }
        }
        // Keys are bill ids and values are error results, ready for the caller to show per person.
        return result;
    }

    @Override
    public void doSomethingsWithBreakup(List<Object> onbrdIds, DynamicObject breakupType, DynamicObject breakupReason,
            String breakupRemarks, OnbrdBreakupEdit editPlugin) {
        DynamicObject[] bills = findBills(onbrdIds);
        // One timestamp is shared by the whole batch, so every bill in a call gets the same
        // breakup date.
        Date breakupDate = new Date();
        for (DynamicObject bill : bills) {
            bill.set("enrollstatus", OnbrdStatusEnum.BREAK_UP.toString());
            bill.set("breakuptype", breakupType);
            bill.set("breakupreason", breakupReason);
            bill.set("breakupremarks", breakupRemarks);
            bill.set("breakupdate", breakupDate);
        }
        // All bills are updated in a single update call on hom_onbrdinfo.
        new HRBaseServiceHelper("hom_onbrdinfo").update(bills);
    }

    private static DynamicObject[] findBills(List<Object> onbrdIds) {
        // Parsing each id through its text accepts Long, Integer and String ids alike, for the
        // same reason as in validation.
        List<Long> ids = onbrdIds.stream().map(id -> Long.valueOf(id.toString())).collect(Collectors.toList());
        return OnbrdBillRepository.findOnbrdBills("id,name,enrollstatus", new QFilter[]{new QFilter("id", "in", ids)});
    }
}
