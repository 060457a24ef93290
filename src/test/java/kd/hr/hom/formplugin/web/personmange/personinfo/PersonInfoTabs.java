package kd.hr.hom.formplugin.web.personmange.personinfo;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;

/** A stored bill and candidate, the candidate file's records, and the info tabs opened on them. */
final class PersonInfoTabs {
    final Object candidateId;
    final Object billId;

    PersonInfoTabs() {
        DynamicObject candidate = Store.newObject("hcf_candidate");
        candidate.set("name", "张三");
        candidateId = Store.save(candidate)[0];
        DynamicObject bill = Store.newObject("hom_onbrdinfo");
        bill.set("name", "张三");
        bill.set("enrollstatus", "2");
        bill.set("candidate", Store.loadOne("hcf_candidate", candidateId));
        billId = Store.save(bill)[0];
    }

    void onboard() {
        DynamicObject bill = Store.loadOne("hom_onbrdinfo", billId);
        bill.set("enrollstatus", "3");
        Store.save(bill);
    }

    static DynamicObject basedata(String entity, String name) {
        DynamicObject data = Store.newObject(entity);
        data.set("name", name);
        Store.save(data);
        return data;
    }

    /** A current record of the candidate in an hcf entity, created at the given time. */
    Object record(String entity, long createTime, Map<String, Object> values) {
        DynamicObject row = Store.newObject(entity);
        long id = ORM.create().genLongId(entity);
        row.set("id", id);
        row.set("boid", id);
        row.set("candidate", Store.loadOne("hcf_candidate", candidateId));
        row.set("createtime", new Date(createTime));
        row.set("iscurrentversion", Boolean.TRUE);
        values.forEach(row::set);
        return Store.save(row)[0];
    }

    /** The tab as the person page embeds it: id is the bill, candidateid the candidate. */
    FormView openTab(String formId) {
        return Driver.openForm(formId, Map.of("id", String.valueOf(billId), "candidateid", String.valueOf(candidateId)));
    }

    /** The card forms the tab shows, in the order of its card panels. */
    @SuppressWarnings("unchecked")
    static List<FormView> cards(FormView tab) {
        List<Map<String, Object>> panels = (List<Map<String, Object>>) tab.getControlMetadata("flexpanelap1").get("items");
        return panels.stream().map(panel -> tab.getEmbeddedForm((String) panel.get("key"))).toList();
    }

    static FormView lastShown(FormView view) {
        return view.getShownForms().get(view.getShownForms().size() - 1);
    }
}
