// Stand-in for the low-code platform's entity metadata: an item of a combo field.
package kd.bos.metadata.entity.commonfield;

import kd.bos.dataentity.entity.LocaleString;

public class ComboItem {
    private LocaleString caption;
    private String value;

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
