package kd.hr.hom.common.enums;

/**
 * 入职协作活动（活动基础资料的 id）
 */
public enum ActivityNumberEnum {

    /** 信息采集 */
    INFOCOLLECTION(1290393421425375232L),
    /** 报到 */
    CHECKININFO(1290393421425375234L),
    /** 入职邀请 */
    INDUCTIONINVITATION(1290393421425375235L);

    private final Long id;

    ActivityNumberEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
