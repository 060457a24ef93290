// Stand-in for the low-code platform: the grid of a list (control billlistap): the list's entity
// type, and the cell styles last sent for the rows shown.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.control.Control;

public class BillList extends Control {
    private List<CellStyle> cellStyles = new ArrayList<>();

    /** The type of the list's entity (its bill form's). */
    public MainEntityType getEntityType() {
        return EntityMetadataCache.getDataEntityType(((IListView) getView()).getBillFormId());
    }

    /** Replaces the cell styles of the rows shown. */
    public void setCellStyle(List<CellStyle> styles) {
        cellStyles = new ArrayList<>(styles);
    }

    public List<CellStyle> getCellStyles() {
        return cellStyles;
    }
}
