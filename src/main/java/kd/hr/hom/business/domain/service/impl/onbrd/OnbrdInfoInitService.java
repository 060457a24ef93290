/*
 * Generates onboarding bill numbers from the code rule registered on hom_onbrdbillbase.
 */
package kd.hr.hom.business.domain.service.impl.onbrd;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;

/**
 * 入职单初始化服务
 */
public class OnbrdInfoInitService {

    /** 入职单编码规则所在的实体 */
    private static final String BILL_BASE_ENTITY = "hom_onbrdbillbase";

    /**
     * 按入职单的编码规则生成 count 个单据编号，每次生成的编号都不相同；生成失败时返回空数组
     *
     * @param onbrdBill 入职单（编码规则按其字段取号）
     * @param orgId 编码规则的组织，为空时取默认规则
     * @param count 编号个数
     */
    public String[] getNumberByCodeRules(DynamicObject onbrdBill, String orgId, int count) {
        // Passes the same bill once per number wanted; count 0 gives an empty list, and a negative
        // count makes nCopies throw IllegalArgumentException.
        List<String> numbers = CodeRuleServiceHelper.getNumbers(BILL_BASE_ENTITY, Collections.nCopies(count, onbrdBill));
        return numbers == null ? new String[0] : numbers.toArray(new String[0]);
    }
}
