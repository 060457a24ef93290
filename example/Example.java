// The README's example: a user opens the list of bills waiting to onboard, selects two bills, runs
// "breakup", fills the dialog and confirms; it prints what the views showed and the bills after.
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.ListView;
import kd.bos.standin.Store;

public class Example {
    /**
     * Builds a row of the given entity with its name and the field/value pairs in more, which must
     * alternate names and values, saves it and returns the first element Store.save gives back,
     * used below as the row's id.
     */
    private static Object save(String entity, String name, Object... more) {
        DynamicObject row = Store.newObject(entity);
        row.set("name", name);
        for (int i = 0; i < more.length; i += 2) {
            row.set((String) more[i], more[i + 1]);
        }
        return Store.save(row)[0];
    }

    public static void main(String[] args) {
        Object first = save("hom_onbrdinfo", "张三", "enrollstatus", "2");
        Object second = save("hom_onbrdinfo", "李四", "enrollstatus", "2");
        Object type = save("hom_breakuptype", "个人原因");
        // The reason row refers to the type row loaded back from the store, not to the bare id.
        Object reason = save("hom_breakupreason", "家庭原因", "breakuptype", Store.loadOne("hom_breakuptype", type));
        // Sets the current user before any view is opened.
        Driver.setUser(1L, "hr01");

        ListView list = Driver.openList("hom_personwaitonbrd");
        list.select(first, second);
        list.invokeOperation("breakup");
        // get(0) takes the first form the breakup operation showed and throws if it showed none.
        FormView dialog = list.getShownForms().get(0);
        System.out.println("dialog " + dialog.getFormShowParameter().getFormId() + ": " + dialog.getControlValue("label_tips"));
        dialog.getModel().setValue("breakuptype", type);
        dialog.getModel().setValue("breakupreason", reason);
        dialog.getModel().setValue("breakupremarks", "已接受其他公司录用");
        dialog.click("btn_confirm");

        // After confirm, this reads back the dialog's return data, its closed state and how often
        // the list refreshed; the loop then reloads both bills.
        System.out.println("dialog returned " + dialog.getReturnData() + ", closed: " + dialog.isClosed()
                + ", list refreshed " + list.getRefreshCount() + " times");
        for (Object id : List.of(first, second)) {
            DynamicObject bill = Store.loadOne("hom_onbrdinfo", id);
            // breakuptype.name and breakupreason.name read the name of the referenced row through
            // the dotted path.
            System.out.println(bill.getString("name") + ": enrollstatus " + bill.getString("enrollstatus") + ", "
                    + bill.getString("breakuptype.name") + " / " + bill.getString("breakupreason.name") + ", "
                    + bill.getString("breakupremarks"));
        }
    }
}
