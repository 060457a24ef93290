/*
 * Immutable parameter object built through the nested Builder: set the flags and the status on the
 * builder, then call build, which copies the three values into final fields. Flags never set
 * default to false, and the status defaults to null.
 */
package kd.hr.hom.common.entity;

/**
 * 信息组动态页面的构建参数：是否数据管理页面、是否审批、采集状态
 */
public class DynViewParamEntity {

    private final boolean dataView;

    private final boolean approve;

    private final String status;

    private DynViewParamEntity(Builder builder) {
        this.dataView = builder.dataView;
        this.approve = builder.approve;
        this.status = builder.status;
    }

    /**
     * 数据管理页面（带新增、保存、修改按钮及分录）
     */
    public boolean isDataView() {
        return dataView;
    }

    /**
     * 审批页面（字段带审批标识）
     */
    public boolean isApprove() {
        return approve;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Each setter returns the builder so calls can chain; one builder can build several instances,
     * and each copies the values current at build time.
     */
    public static class Builder {

        private boolean dataView;

        private boolean approve;

        private String status;

        public Builder setDataView(boolean dataView) {
            this.dataView = dataView;
            return this;
        }

        public Builder setApprove(boolean approve) {
            this.approve = approve;
            return this;
        }

        public Builder setStatus(String status) {
            this.status = status;
            return this;
        }

        public DynViewParamEntity build() {
            return new DynViewParamEntity(this);
        }
    }
}
