package kd.hr.hom.business.application.page;

/**
 * 教育经历页面服务
 */
public interface IEduPageService {

    /**
     * 学历是否为高中（高中学历不填学位、院系与专业）
     *
     * @param eduNumber 学历编码
     */
    boolean checkEduIsHighSchool(String eduNumber);
}
