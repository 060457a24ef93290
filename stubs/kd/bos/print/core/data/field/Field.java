// Stand-in for the low-code platform's print engine: a value in a print data row.
package kd.bos.print.core.data.field;

public abstract class Field {
    public abstract Object getValue();
}
