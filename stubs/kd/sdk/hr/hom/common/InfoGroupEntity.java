// Stand-in for the low-code platform's HR SDK: an info group of an info-collection configuration,
// with its fields (each taken from a field of a candidate-file or onboarding page). A plain bean
// that fastjson writes and reads.
package kd.sdk.hr.hom.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InfoGroupEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long infoGroupId;
    private String infoGroupNumber;
    private String infoGroupName;
    private boolean multipleEntity;
    private boolean mustInput;
    private List<InfoGroupField> infoGroupFieldList = new ArrayList<>();

    public Long getInfoGroupId() {
        return infoGroupId;
    }

    public void setInfoGroupId(Long infoGroupId) {
        this.infoGroupId = infoGroupId;
    }

    public String getInfoGroupNumber() {
        return infoGroupNumber;
    }

    public void setInfoGroupNumber(String infoGroupNumber) {
        this.infoGroupNumber = infoGroupNumber;
    }

    public String getInfoGroupName() {
        return infoGroupName;
    }

    public void setInfoGroupName(String infoGroupName) {
        this.infoGroupName = infoGroupName;
    }

    public boolean isMultipleEntity() {
        return multipleEntity;
    }

    public void setMultipleEntity(boolean multipleEntity) {
        this.multipleEntity = multipleEntity;
    }

    public boolean getMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public List<InfoGroupField> getInfoGroupFieldList() {
        return infoGroupFieldList;
    }

    public void setInfoGroupFieldList(List<InfoGroupField> infoGroupFieldList) {
        this.infoGroupFieldList = infoGroupFieldList;
    }

    /** A field of the group: the page (entity) and field it is taken from, its type and whether it is approved. */
    public static class InfoGroupField implements Serializable {
        private static final long serialVersionUID = 1L;

        private Long fieldId;
        private String fieldName;
        private String fieldKey;
        private String pageKey;
        private int fieldType;
        private boolean fieldApprove;

        public Long getFieldId() {
            return fieldId;
        }

        public void setFieldId(Long fieldId) {
            this.fieldId = fieldId;
        }

        public String getFieldName() {
            return fieldName;
        }

        public void setFieldName(String fieldName) {
            this.fieldName = fieldName;
        }

        public String getFieldKey() {
            return fieldKey;
        }

        public void setFieldKey(String fieldKey) {
            this.fieldKey = fieldKey;
        }

        public String getPageKey() {
            return pageKey;
        }

        public void setPageKey(String pageKey) {
            this.pageKey = pageKey;
        }

        public int getFieldType() {
            return fieldType;
        }

        public void setFieldType(int fieldType) {
            this.fieldType = fieldType;
        }

        public boolean isFieldApprove() {
            return fieldApprove;
        }

        public void setFieldApprove(boolean fieldApprove) {
            this.fieldApprove = fieldApprove;
        }
    }
}
