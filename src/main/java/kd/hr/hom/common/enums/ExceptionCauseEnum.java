/*
 * Check-in exception cause codes. Each constant holds only its stored string code, which getNumber
 * returns; there is no reverse lookup.
 */
package kd.hr.hom.common.enums;

/**
 * 报到异常原因（exceptioncause）
 */
public enum ExceptionCauseEnum {

    /** 定位异常 */
    GPS("1"),
    /** 未到达报到地点 */
    NO_REACHED("2"),
    /** 报到未开始 */
    NO_STARTED("3"),
    /** 逾期未报到 */
    NO_CHECKIN("4");

    private final String number;

    ExceptionCauseEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
