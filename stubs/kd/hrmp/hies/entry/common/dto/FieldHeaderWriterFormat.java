// Stand-in for the low-code platform's import framework: how a template column is written (its
// width, and whether every row must fill it).
package kd.hrmp.hies.entry.common.dto;

public class FieldHeaderWriterFormat {
    private int colWidth;
    private boolean mustInput;

    public void setColWidth(int colWidth) {
        this.colWidth = colWidth;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
