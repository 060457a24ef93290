/*
 * Holds fixed address type ids that InfoGroupFieldConstants joins with field names to build its
 * address map keys.
 */
package kd.hr.hom.common.constant;

/**
 * 候选人档案常量：地址类型（hbss_addresstype）的预置 id
 */
public class HcfCandidateConstants {

    /** 户籍地址 */
    public static final Long ADDRESSTYPE_CN_HUKOUID = 1010L;

    /** 家庭地址 */
    public static final Long ADDRESSTYPE_CN_PERSONID = 1020L;

    /** 通信地址 */
    public static final Long ADDRESSTYPE_CN_COMMUID = 1030L;

    /**
     * The private constructor blocks instantiation.
     */
    private HcfCandidateConstants() {
    }
}
