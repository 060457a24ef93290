package kd.hr.hom.business.application.extension;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;

/**
 * 家庭成员扩展：编辑页读取的字段、卡片显示的值
 */
public interface ICanFamilyService {

    /**
     * 编辑页读取的家庭成员字段（逗号分隔），非空时替换默认字段
     */
    String getCanFamilyExtProperties();

    /**
     * 按卡片参数给卡片模型赋值
     */
    void setViewModel(IDataModel model, Map<String, Object> customParams);

    /**
     * 按家庭成员记录补充卡片参数
     */
    void setCustomParamsMap(Map<String, Object> customParams, DynamicObject canFamily);
}
