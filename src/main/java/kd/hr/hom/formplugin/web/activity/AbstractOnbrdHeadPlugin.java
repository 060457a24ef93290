/*
 * Resolves which position-like object of an onboarding bill applies, from its apositiontype value,
 * and either writes that object's name into a label or sets the object as a field value. Both
 * protected helpers share one private lookup, so subclasses only pass the bill and a control or
 * field key.
 */
package kd.hr.hom.formplugin.web.activity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.common.enums.PositionTypeEnum;

/**
 * 入职单头部信息插件基类：按任职类型（apositiontype）显示岗位、标准岗位或职务
 */
public abstract class AbstractOnbrdHeadPlugin extends HRDataBaseEdit {

    /**
     * 按任职类型把岗位、标准岗位或职务的名称显示在标签上
     */
    protected void setNameByPositionType(DynamicObject onbrdBill, String labelKey) {
        DynamicObject position = getPositionByType(onbrdBill);
        Label label = this.getView().getControl(labelKey);
        // With no object for the type, the label gets an empty string rather than a missing value.
        label.setText(position == null ? "" : position.getString("name"));
    }

    /**
     * 按任职类型把岗位、标准岗位或职务设置到字段上
     */
    protected void setValueByPositionType(DynamicObject onbrdBill, String fieldKey) {
        this.getModel().setValue(fieldKey, getPositionByType(onbrdBill));
    }

    private static DynamicObject getPositionByType(DynamicObject onbrdBill) {
        String positionType = onbrdBill.getString("apositiontype");
        if (HRStringUtils.equals(PositionTypeEnum.POSITIONTYPE_POSITION.getValue(), positionType)) {
            return onbrdBill.getDynamicObject("aposition");
        }
        if (HRStringUtils.equals(PositionTypeEnum.POSITIONTYPE_STDPOSITION.getValue(), positionType)) {
            return onbrdBill.getDynamicObject("stdposition");
        }
        // Any type value other than position or standard position falls back to the job field.
        return onbrdBill.getDynamicObject("ajob");
    }
}
