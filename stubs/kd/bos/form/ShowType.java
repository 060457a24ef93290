// Stand-in for the low-code platform: how a form is shown.
package kd.bos.form;

public enum ShowType {
    Modal(0), NonModal(1), MainNewTabPage(2), InContainer(3), InCurrentForm(4), Floating(5);

    private final int value;

    ShowType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
