// Stand-in for the low-code platform's metadata cache: the type of an entity, with the fields that
// src/main/resources/metadata.json describes.
package kd.bos.entity;

import kd.bos.standin.Metadata;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String entityNumber) {
        return Metadata.type(entityNumber);
    }
}
