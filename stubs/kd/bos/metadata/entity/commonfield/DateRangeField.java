// Stand-in for the low-code platform's entity metadata: a date range field, whose start and end are
// two date properties of the entity.
package kd.bos.metadata.entity.commonfield;

public class DateRangeField extends Field<Object> {
    private String startDateFieldKey;
    private String startDateFieldName;
    private String endDateFieldKey;
    private String endDateFieldName;

    public String getStartDateFieldKey() {
        return startDateFieldKey;
    }

    public void setStartDateFieldKey(String startDateFieldKey) {
        this.startDateFieldKey = startDateFieldKey;
        properties.put("startDateFieldKey", startDateFieldKey);
    }

    public String getStartDateFieldName() {
        return startDateFieldName;
    }

    public void setStartDateFieldName(String startDateFieldName) {
        this.startDateFieldName = startDateFieldName;
    }

    public String getEndDateFieldKey() {
        return endDateFieldKey;
    }

    public void setEndDateFieldKey(String endDateFieldKey) {
        this.endDateFieldKey = endDateFieldKey;
        properties.put("endDateFieldKey", endDateFieldKey);
    }

    public String getEndDateFieldName() {
        return endDateFieldName;
    }

    public void setEndDateFieldName(String endDateFieldName) {
        this.endDateFieldName = endDateFieldName;
    }
}
