/*
 * Import row check for a pre-onboarding bill. For a row whose entryentity has both a certificate
 * type and a number, it runs two queries and adds one message per conflict found, so a row gets
 * zero, one or two messages. An empty list lets the row pass.
 */
package kd.hr.hom.formplugin.web.preonbrd.validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.domain.repository.common.HomCommonRepository;
import kd.hr.hom.common.enums.OnbrdStatusEnum;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hrmp.hies.entry.common.valid.IEntryValidateHandler;

/**
 * 入职申请单引入的行校验：同一证件的人员不能已在入职流程中，也不能已在其他入职申请单中待入职
 */
public class PreOnBrdValidateHandler implements IEntryValidateHandler {

    /**
     * Number of the bill being imported. Its own entries are left out of the second check, so rows
     * do not conflict with themselves.
     */
    private final String billno;

    public PreOnBrdValidateHandler(String billno) {
        this.billno = billno;
    }

    @Override
    public List<String> validate(ImportBillData rowData) {
        List<String> messages = new ArrayList<>();
        JSONObject entry = rowData.getData().getJSONObject("entryentity");
        String certificateType = entry.getString("certificatetype");
        String certificateNumber = entry.getString("certificatenumber");
        // If either value is missing, neither check runs and the row passes.
        if (HRStringUtils.isEmpty(certificateType) || HRStringUtils.isEmpty(certificateNumber)) {
            return messages;
        }
        // 1.入职流程中（待发起、待入职）的入职单
        QFilter onbrdFilter = new QFilter("certificatetype.number", "=", certificateType)
                .and("certificatenumber", "=", certificateNumber)
                .and("enrollstatus", "in", Arrays.asList(OnbrdStatusEnum.WAIT_START.getValue(), OnbrdStatusEnum.WAIT_ONBRD.getValue()));
        // The certificate type is matched by its number, and only bills in the waiting-to-start or
        // waiting-to-onboard status count.
        if (HomCommonRepository.isExists("hom_onbrdinfo", new QFilter[]{onbrdFilter})) {
            messages.add(ResManager.loadKDString("证件号码%s的人员已在入职流程中。", "PreOnBrdValidateHandler_0",
                    "hr-hom-formplugin", new Object[]{certificateNumber}));
        }
        // 2.其他入职申请单中尚未生成入职单的人员
        QFilter entryFilter = new QFilter("certificatetype.number", "=", certificateType)
                .and("certificatenumber", "=", certificateNumber)
                .and("prebatchonbrd.billno", "!=", billno)
                .and("onbrd", "is null", null);
        // An entry whose onbrd is null has not produced an onboarding bill yet. Only the owning
        // bill's number is loaded, for the message.
        DynamicObject[] entries = HomCommonRepository.queryDynamicObjects("hom_preonbrdentry", "prebatchonbrd.billno",
                new QFilter[]{entryFilter});
        // Only the first returned entry is named. For example, matches in two other bills report
        // just the first bill number.
        if (entries.length > 0) {
            messages.add(ResManager.loadKDString("证件号码%s已在入职申请单%s中。", "PreOnBrdValidateHandler_1",
                    "hr-hom-formplugin", new Object[]{certificateNumber, entries[0].getString("prebatchonbrd.billno")}));
        }
        return messages;
    }
}
