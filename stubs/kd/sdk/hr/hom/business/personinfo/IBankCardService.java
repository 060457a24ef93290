// Stand-in for the low-code platform's SDK: the bank-card extension interface.
package kd.sdk.hr.hom.business.personinfo;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;

public interface IBankCardService {
    void setViewModel(IDataModel model, Map<String, Object> customParams);

    void setCustomParamsMap(Map<String, Object> customParams, DynamicObject bankCard);
}
