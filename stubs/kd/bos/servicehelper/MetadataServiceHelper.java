// Stand-in for the low-code platform's metadata service: the type of an entity, with the fields
// that src/main/resources/metadata.json describes.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import kd.bos.standin.Metadata;

public class MetadataServiceHelper {
    public static MainEntityType getDataEntityType(String entityNumber) {
        return Metadata.type(entityNumber);
    }
}
