// Stand-in for the low-code platform's entity metadata: an entry of an entity, which a grid shows.
package kd.bos.metadata.entity;

public class EntryEntity {
    private String id;
    private String key;
    private boolean keyEntry;
    private int defaultRows;
    private EntityMetadata entityMetadata;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setKeyEntry(boolean keyEntry) {
        this.keyEntry = keyEntry;
    }

    public void setDefaultRows(int defaultRows) {
        this.defaultRows = defaultRows;
    }

    public void setEntityMetadata(EntityMetadata entityMetadata) {
        this.entityMetadata = entityMetadata;
    }
}
