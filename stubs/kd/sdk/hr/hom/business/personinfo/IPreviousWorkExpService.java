// Stand-in for the low-code platform's SDK: the previous-work extension interface.
package kd.sdk.hr.hom.business.personinfo;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;

public interface IPreviousWorkExpService extends IBasePeronInfoService {
    /** Fills the record to be saved from the dialog's model. */
    void setDataModel(DynamicObject row, IDataModel model);

    /** Sets a grid row's extra values from the record. */
    void setTableValue(TableValueSetter values, int row, DynamicObject record);
}
