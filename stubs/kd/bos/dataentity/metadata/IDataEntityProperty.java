// Stand-in for the low-code platform's property API: only what the plug-ins call.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty extends IMetadata {
    Object getValue(Object dataEntity);

    LocaleString getDisplayName();
}
