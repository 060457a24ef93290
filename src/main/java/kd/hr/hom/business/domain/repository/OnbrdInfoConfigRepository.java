/*
 * An eager singleton that reads the staff-info extension configuration from hom_onbrdinfoconfig.
 * Both the full list and the single lookup select the same nine fields.
 */
package kd.hr.hom.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人员信息扩展信息配置仓储：配置候选人档案的哪些对象显示在入职人员信息页面上。
 * <p>
 * 每条配置：obj（档案对象，带 number、name）、ismul（是否多行）、showtype（多行的显示方式：card 卡片，
 * 否则列表）、viewinfo（内嵌的查看页面）、editinfo（编辑页面）、showinfo（卡片页面）、
 * showcols（卡片显示的字段，逗号分隔）、showflex（指定的显示容器，可为空）。
 */
public class OnbrdInfoConfigRepository {

    private static final OnbrdInfoConfigRepository INSTANCE = new OnbrdInfoConfigRepository();

    private static final HRBaseServiceHelper CONFIG_HELPER = new HRBaseServiceHelper("hom_onbrdinfoconfig");

    private OnbrdInfoConfigRepository() {
    }

    public static OnbrdInfoConfigRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 全部配置，按配置的先后（id）排列
     */
    public DynamicObject[] getAllConfigs() {
        // A null filter applies no condition, and orderBy "id" with top -1 returns every row in
        // ascending id order.
        return CONFIG_HELPER.query("id,viewinfo,editinfo,showinfo,obj,showcols,ismul,showtype,showflex", null, "id", -1);
    }

    public DynamicObject getConfigsById(Long id) {
        // Returns null when no configuration has that id.
        return CONFIG_HELPER.queryOne("id,viewinfo,editinfo,showinfo,obj,showcols,ismul,showtype,showflex",
                new QFilter("id", "=", id));
    }
}
