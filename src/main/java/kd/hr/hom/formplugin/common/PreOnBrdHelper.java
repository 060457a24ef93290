/*
 * Generates onboarding bill numbers in bulk from the code rule set on hom_onbrdbillbase.
 */
package kd.hr.hom.formplugin.common;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hom.business.domain.repository.common.HomCommonRepository;

/**
 * 入职申请单助手
 */
public class PreOnBrdHelper {

    /**
     * 入职单的编码规则所在实体
     */
    private static final String ONBRD_BILL_BASE = "hom_onbrdbillbase";

    /**
     * 按入职单的编码规则生成 count 个单据编号
     */
    public static List<String> generateBillNo(int count) {
        List<DynamicObject> bills = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Blank objects are created only so that the code rule service has one target per
            // number; they are not saved here.
            bills.add(HomCommonRepository.createEmptyDynamicObject(ONBRD_BILL_BASE));
        }
        // A count of 0 gives an empty list of targets, and a negative count throws in the
        // ArrayList constructor.
        return CodeRuleServiceHelper.getNumbers(ONBRD_BILL_BASE, bills);
    }
}
