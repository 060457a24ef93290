// Stand-in for the low-code platform's SDK: the family-member extension interface.
package kd.sdk.hr.hom.business.personinfo;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;

public interface ICanFamilyService {
    String getCanFamilyExtProperties();

    void setDataModel(DynamicObject canFamily, IDataModel model);

    void setViewModel(IDataModel model, Map<String, Object> customParams);

    void setCustomParamsMap(Map<String, Object> customParams, DynamicObject canFamily);
}
