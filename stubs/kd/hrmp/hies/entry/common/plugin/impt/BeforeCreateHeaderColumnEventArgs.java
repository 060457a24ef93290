// Stand-in for the low-code platform's import framework: the template's header before it is
// written: groups, each a KeyValue whose value is a KeyValue holding the group's column KeyValues
// (each column's value a FieldHeaderWriterFormat[]).
package kd.hrmp.hies.entry.common.plugin.impt;

import java.util.List;

import kd.bos.entity.datamodel.KeyValue;

public class BeforeCreateHeaderColumnEventArgs {
    private final List<KeyValue> headerWriterFormats;

    public BeforeCreateHeaderColumnEventArgs(List<KeyValue> headerWriterFormats) {
        this.headerWriterFormats = headerWriterFormats;
    }

    public List<KeyValue> getHeaderWriterFormats() {
        return headerWriterFormats;
    }
}
