// Stand-in for the low-code platform's entity metadata: the metadata of an entity (of an entry).
package kd.bos.metadata.entity;

public class EntityMetadata {
}
