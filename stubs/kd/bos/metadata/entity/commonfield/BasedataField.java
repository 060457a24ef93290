// Stand-in for the low-code platform's entity metadata: a basedata (reference) field.
package kd.bos.metadata.entity.commonfield;

public class BasedataField extends Field<Object> {
    private String baseEntityId;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
        properties.put("baseEntityId", baseEntityId);
    }
}
