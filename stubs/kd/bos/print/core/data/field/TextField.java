// Stand-in for the low-code platform's print engine: a text value in a print data row.
package kd.bos.print.core.data.field;

public class TextField extends Field {
    private final String value;

    public TextField(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
