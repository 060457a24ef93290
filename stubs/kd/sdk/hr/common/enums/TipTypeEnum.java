// Stand-in for the low-code platform's SDK: the kind of a validation tip.
package kd.sdk.hr.common.enums;

public enum TipTypeEnum {
    ERROR("error"), WARNING("warning");

    private final String name;

    TipTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
