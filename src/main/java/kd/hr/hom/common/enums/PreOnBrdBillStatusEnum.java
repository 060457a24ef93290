/*
 * Bill status codes "A" to "G" of the onboarding application, each with a Chinese default name and
 * a resource key. getName turns a code into a localized display name through ResManager.
 */
package kd.hr.hom.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 入职申请单单据状态（billstatus）
 */
public enum PreOnBrdBillStatusEnum {

    /** 暂存 */
    TEMPSTORAGE("A", "暂存", "PreOnBrdBillStatusEnum_0"),
    /** 已提交 */
    SUBMITTED("B", "已提交", "PreOnBrdBillStatusEnum_1"),
    /** 审批通过 */
    AUDITED("C", "审批通过", "PreOnBrdBillStatusEnum_2"),
    /** 审批中 */
    AUDITING("D", "审批中", "PreOnBrdBillStatusEnum_3"),
    /** 审批不通过 */
    REJECTED("E", "审批不通过", "PreOnBrdBillStatusEnum_4"),
    /** 已废弃 */
    ABANDONED("F", "已废弃", "PreOnBrdBillStatusEnum_5"),
    /** 待重新提交 */
    TO_RESUBMIT("G", "待重新提交", "PreOnBrdBillStatusEnum_6");

    private final String code;

    private final String name;

    /**
     * Resource key looked up in the hr-hom-common project; the name field is passed as the default
     * text.
     */
    private final String resKey;

    PreOnBrdBillStatusEnum(String code, String name, String resKey) {
        this.code = code;
        this.name = name;
        this.resKey = resKey;
    }

    public String getCode() {
        return code;
    }

    /**
     * 按状态编码取显示名称，未知编码返回空串
     */
    public static String getName(String code) {
        for (PreOnBrdBillStatusEnum status : values()) {
            // equals is called on the constant's code, so a null or unknown code, such as "Z",
            // falls through to the empty string.
            if (status.code.equals(code)) {
                return ResManager.loadKDString(status.name, status.resKey, "hr-hom-common");
            }
        }
        return "";
    }
}
