// Stand-in for the low-code platform's entity type API: only what the plug-ins call.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType extends IMetadata {
    DataEntityPropertyCollection getProperties();
}
