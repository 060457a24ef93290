/*
 * Maps each onboarding activity to its fixed activity id. getEnumById scans values() and compares
 * with equals, so a null or unknown id yields null rather than an exception.
 */
package kd.hr.hom.common.enums;

/**
 * 入职协作活动（活动基础资料的 id）
 */
public enum ActivityNumberEnum {

    /** 信息采集 */
    INFOCOLLECTION(1290393421425375232L),
    /** 信息审核 */
    INFOAUDIT(1290393421425375233L),
    /** 报到 */
    CHECKININFO(1290393421425375234L),
    /** 入职邀请 */
    INDUCTIONINVITATION(1290393421425375235L),
    /** 报到预约 */
    APPOINTMENT(1290393421425375236L),
    /** 资料验收 */
    DATAACCEPTANCE(1290393421425375237L);

    private final Long id;

    ActivityNumberEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    /**
     * 按活动 id 取枚举，不是入职的活动时返回 null
     */
    public static ActivityNumberEnum getEnumById(Long id) {
        for (ActivityNumberEnum value : values()) {
            // Long values are compared with equals, not ==, because boxed values outside the small
            // cache are different objects.
            if (value.id.equals(id)) {
                return value;
            }
        }
        return null;
    }
}
