// Stand-in for the low-code platform's SDK: the patents/inventions extension interface.
package kd.sdk.hr.hom.business.personinfo;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.TableValueSetter;

public interface IRsmpatinvService {
    /** Sets a grid row's extra values from the record. */
    void setTableValue(TableValueSetter values, int row, DynamicObject record);
}
