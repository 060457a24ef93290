package kd.hr.hom.common.constant;

/**
 * 预置基础资料 id
 */
public class BaseDataIdConstants {

    /**
     * 业务领域：人员分组所属的业务领域（编码 103010）
     */
    public static final Long HBSS_BUSSINESSFIELD_103010 = 103010L;

    /**
     * 院校：其他院校（毕业院校选它时手填学校名称 schoolrecord）
     */
    public static final Long HBSS_COLLEGE_OTHER_SCHOOL = 1000000L;
}
