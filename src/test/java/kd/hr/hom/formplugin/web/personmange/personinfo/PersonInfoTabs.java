package kd.hr.hom.formplugin.web.personmange.personinfo;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;

/** A stored bill and candidate, the candidate file's records, and the info tabs opened on them. */
public final class PersonInfoTabs {
    public final Object candidateId;
    public final Object billId;

    public PersonInfoTabs() {
        DynamicObject candidate = Store.newObject("hcf_candidate");
        candidate.set("name", "张三");
        candidateId = Store.save(candidate)[0];
        DynamicObject bill = Store.newObject("hom_onbrdinfo");
        bill.set("name", "张三");
        // Saves are accepted in enrollstatus "2". onboard() sets "3", after which the family save
        // is refused as already onboarded.
        bill.set("enrollstatus", "2");
        bill.set("candidate", Store.loadOne("hcf_candidate", candidateId));
        billId = Store.save(bill)[0];
    }

    public void onboard() {
        DynamicObject bill = Store.loadOne("hom_onbrdinfo", billId);
        bill.set("enrollstatus", "3");
        Store.save(bill);
    }

    public static DynamicObject basedata(String entity, String name) {
        DynamicObject data = Store.newObject(entity);
        data.set("name", name);
        Store.save(data);
        return data;
    }

    /** A current record of the candidate in an hcf entity, created at the given time. */
    public Object record(String entity, long createTime, Map<String, Object> values) {
        DynamicObject row = Store.newObject(entity);
        // id and boid are the same new id, so the record is its own first version; an edit's new
        // version shares this boid.
        long id = ORM.create().genLongId(entity);
        row.set("id", id);
        row.set("boid", id);
        row.set("candidate", Store.loadOne("hcf_candidate", candidateId));
        row.set("createtime", new Date(createTime));
        row.set("iscurrentversion", Boolean.TRUE);
        // The values are applied after the defaults, so a key given here overrides candidate,
        // createtime or the version flag.
        values.forEach(row::set);
        return Store.save(row)[0];
    }

    /** The tab as the person page embeds it: id is the bill, candidateid the candidate. */
    FormView openTab(String formId) {
        // Both parameters are passed as strings.
        return Driver.openForm(formId, Map.of("id", String.valueOf(billId), "candidateid", String.valueOf(candidateId)));
    }

    /** The card forms the tab shows, in the order of its card panels. */
    static List<FormView> cards(FormView tab) {
        return cards(tab, "flexpanelap1");
    }

    @SuppressWarnings("unchecked")
    static List<FormView> cards(FormView tab, String panelKey) {
        // The panel metadata's items list fixes card order; each item key names an embedded form.
        List<Map<String, Object>> panels = (List<Map<String, Object>>) tab.getControlMetadata(panelKey).get("items");
        return panels.stream().map(panel -> tab.getEmbeddedForm((String) panel.get("key"))).toList();
    }

    /** A stored attachment of a candidate-file record (panel attachmentpanelap). */
    static void attachment(String entity, Object recordId, String name) {
        DynamicObject row = Store.newObject(AttachmentServiceHelper.ENTITY);
        row.set("fbilltype", entity);
        row.set("finterid", String.valueOf(recordId));
        row.set("fattachmentpanel", "attachmentpanelap");
        // fnumber is built from the name, so two attachments with the same name get the same
        // fnumber.
        row.set("fnumber", "uid-" + name);
        row.set("fattachmentname", name);
        Store.save(row);
    }

    static Date date(String yyyyMMdd) {
        // Takes a date written as 2015-09-01 and gives local midnight. Other formats throw
        // IllegalArgumentException.
        return new Date(java.sql.Date.valueOf(yyyyMMdd).getTime());
    }

    static int attachments(String entity, Object recordId) {
        return AttachmentServiceHelper.getAttachments(entity, recordId, "attachmentpanelap").size();
    }

    /** Fills in the record edit dialog as a user does and saves it. */
    static void save(FormView dialog, Map<String, Object> values) {
        values.forEach(dialog.getModel()::setValue);
        dialog.click("btnsave");
    }

    static FormView lastShown(FormView view) {
        // The most recently shown form; it throws if the view has shown none.
        return view.getShownForms().get(view.getShownForms().size() - 1);
    }
}
