/*
 * Holds preset field ids of the info groups and two lookup maps that the static block fills once,
 * when the class loads. ADDRESS_ID_MAP keys join an address type id from HcfCandidateConstants
 * with a field name suffix. EDU_CERTIFICATE_MAP pairs each certificate field id with a certificate
 * type id, with two fields per type.
 */
package kd.hr.hom.common.constant;

import java.util.HashMap;
import java.util.Map;

/**
 * 信息组预置字段的 id（动态页面上的字段标识为 field<id>，分录字段为 entryfield<id>）
 */
public class InfoGroupFieldConstants {

    /** 证件信息：证件类型 */
    public static final Long CERT_TYPE = 1394580938000000101L;

    /** 证件信息：是否主证件 */
    public static final Long ISMAJOR_CERT = 1394580938000000102L;

    /** 专利：专利有效期（日期范围，起止分别取 ptstartdate、ptendingdate） */
    public static final Long RSM_PTDATA = 1394580938000000201L;

    /** 教育经历：是否最高学历 */
    public static final Long EDU_IS_HIGHEST_DEGREE = 1394580938000000301L;

    /** 教育经历：入学时间 */
    public static final Long EDU_STARTTIME = 1394580938000000302L;

    /** 教育经历：毕业时间 */
    public static final Long EDU_ENDTIME = 1394580938000000303L;

    /**
     * 地址信息组的字段：键为 "<地址类型id>_<地址字段>"，值为该地址字段对应的信息组字段 id。
     * 可由参数 ADDRESS_ID_MAP 补充或覆盖
     */
    public static final Map<String, Long> ADDRESS_ID_MAP = new HashMap<>();

    /**
     * 教育经历证书的字段：字段 id 到证书类型 id（学历证、学位证）
     */
    public static final Map<Long, String> EDU_CERTIFICATE_MAP = new HashMap<>();

    static {
        // Long plus String concatenates, so ADDRESSTYPE_CN_HUKOUID 1010 gives the key
        // "1010_address".
        ADDRESS_ID_MAP.put(HcfCandidateConstants.ADDRESSTYPE_CN_HUKOUID + "_address", 1394580938000000401L);
        ADDRESS_ID_MAP.put(HcfCandidateConstants.ADDRESSTYPE_CN_PERSONID + "_address", 1394580938000000402L);
        ADDRESS_ID_MAP.put(HcfCandidateConstants.ADDRESSTYPE_CN_COMMUID + "_address", 1394580938000000403L);
        // Certificate type ids are stored as strings, unlike the Long address type ids above.
        EDU_CERTIFICATE_MAP.put(1394580938000000311L, "1010");
        EDU_CERTIFICATE_MAP.put(1394580938000000312L, "1010");
        EDU_CERTIFICATE_MAP.put(1394580938000000321L, "1020");
        EDU_CERTIFICATE_MAP.put(1394580938000000322L, "1020");
    }

    /**
     * The private constructor blocks instantiation; all members are static.
     */
    private InfoGroupFieldConstants() {
    }
}
