// Stand-in for the low-code platform's HR layer: builds a flex panel's layout element.
package kd.hr.hbp.common.control;

import kd.bos.metadata.form.container.FlexPanelAp;

public class HRFlexPanelAp {

    public static class Builder {
        private final FlexPanelAp panel = new FlexPanelAp();

        public Builder(String key) {
            panel.setKey(key);
        }

        public Builder setDirection(String direction) {
            panel.setDirection(direction);
            return this;
        }

        public Builder setJustifyContent(String justifyContent) {
            panel.setJustifyContent(justifyContent);
            return this;
        }

        public Builder setAlignItems(String alignItems) {
            panel.setAlignItems(alignItems);
            return this;
        }

        public Builder setGrow(int grow) {
            panel.setGrow(grow);
            return this;
        }

        public Builder setShrink(int shrink) {
            panel.setShrink(shrink);
            return this;
        }

        public Builder setWrap(boolean wrap) {
            panel.setWrap(wrap);
            return this;
        }

        public Builder setClickable(boolean clickable) {
            panel.setClickable(clickable);
            return this;
        }

        public FlexPanelAp build() {
            return panel;
        }
    }
}
