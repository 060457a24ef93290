// Stand-in for the low-code platform's form metadata: the editor of a field in the layout; at run
// time a basedata field has a basedata editor, any other a field editor.
package kd.bos.metadata.form.control;

import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.commonfield.BasedataField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;

public class FieldAp extends ControlAp<FieldEdit> {
    private Field<?> field;

    public Field<?> getField() {
        return field;
    }

    public void setField(Field<?> field) {
        this.field = field;
        properties.put("field", field.createField());
    }

    @Override
    protected Control createRuntimeControl() {
        if (field instanceof BasedataField) {
            BasedataEdit edit = new BasedataEdit();
            edit.setBaseEntityId(((BasedataField) field).getBaseEntityId());
            return edit;
        }
        return new FieldEdit();
    }

    @Override
    protected String getType() {
        return "fieldap";
    }
}
