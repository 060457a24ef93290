// Stand-in for the low-code platform's SDK: the emergency-contact extension interface.
package kd.sdk.hr.hom.business.personinfo;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;

public interface ICancontactService extends IBasePeronInfoService {
    void setViewModel(IDataModel model, Map<String, Object> customParams);

    void setCustomParamsMap(Map<String, Object> customParams, DynamicObject cancontact);

    void setDataModel(DynamicObject cancontact, IDataModel model);
}
