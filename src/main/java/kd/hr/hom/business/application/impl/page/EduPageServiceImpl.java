/*
 * Classifies education codes: only a non-empty code that begins with the high-school prefix
 * returns true.
 */
package kd.hr.hom.business.application.impl.page;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.page.IEduPageService;

/**
 * 教育经历页面服务：学历编码按国家标准（GB/T 4658），6 开头的为高中阶段教育
 */
public class EduPageServiceImpl implements IEduPageService {

    /** 高中阶段教育的学历编码前缀 */
    private static final String HIGH_SCHOOL_PREFIX = "6";

    @Override
    public boolean checkEduIsHighSchool(String eduNumber) {
        // The emptiness check runs first, so null never reaches startsWith; "61" gives true, while
        // "" and "41" give false.
        return HRStringUtils.isNotEmpty(eduNumber) && eduNumber.startsWith(HIGH_SCHOOL_PREFIX);
    }
}
