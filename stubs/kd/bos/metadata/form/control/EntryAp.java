// Stand-in for the low-code platform's form metadata: an entry grid; its items are the field
// editors of its columns.
package kd.bos.metadata.form.control;

import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.form.container.ContainerAp;

public class EntryAp extends ContainerAp<EntryGrid> {
    private EntryEntity entry;

    public void setEntry(EntryEntity entry) {
        this.entry = entry;
        properties.put("entry", entry.getKey());
    }

    @Override
    protected Control createRuntimeControl() {
        EntryGrid grid = new EntryGrid();
        grid.setEntryKey(entry == null ? getKey() : entry.getKey());
        return grid;
    }

    @Override
    protected String getType() {
        return "entrygrid";
    }
}
