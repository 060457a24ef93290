/*
 * Tests the three pages that view_details opens from an overview row, chosen by the row's
 * activity. The collect activity opens a page whose embedded form shows the matched template's
 * groups with values read from the bill and candidate records; submitting writes them back. The
 * audit activity shows approval marks only on fields flagged for approval, plus a log panel;
 * reject passes the marked ids to its dialog. The acceptance activity shows one item per picture
 * or attachment field and keeps each result in the page cache. setUp saves the template, then runs
 * the template match before any page is opened.
 */
package kd.hr.hom.formplugin.web.activity;

import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.save;
import static kd.hr.hom.formplugin.web.collectconfig.CollectFixtures.GENDER;
import static kd.hr.hom.formplugin.web.collectconfig.CollectFixtures.TRAINING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.container.Tab;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.Store;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.collect.ICollectMatchTemplateService;
import kd.hr.hom.common.enums.ActivityNumberEnum;
import kd.hr.hom.formplugin.web.collectconfig.CollectFixtures;

public class CollectActivityPluginTest {

    /**
     * Field ids of the template. The pages build control keys from them, such as "field" + id,
     * "approveon" + id and "entryfield" + id.
     */
    private static final long PHOTO = 1394580938000001003L;
    private static final long CERTIFICATE = 1394580938000002002L;

    private DynamicObject collect;

    /** The candidate of CollectFixtures with a photo on the bill, waiting for acceptance; the collect matched to a template of base info (gender, photo) and trainings (name, certificate). */
    @Before
    public void setUp() {
        Driver.reset();
        collect = CollectFixtures.collect();
        // acceptstatus "10" is set before the save below so that the stored collect carries it
        // when pages load it.
        collect.set("acceptstatus", "10");
        Store.save(collect);
        DynamicObject bill = collect.getDynamicObject("onboard");
        bill.set("picturefield", "/photo/zs.png");
        Store.save(bill);
        DynamicObject template = save("hom_infocollectconfig", "name", "入职资料", "enable", "1");
        // Each array follows the column order in group(): fieldid, fieldname, pagekey, fieldkey,
        // fieldtype, fieldapprove. The photo is type "5" and is flagged for approval; the gender
        // field is type "0" and is not.
        group(template, save("hom_infogroup", "number", "base01", "name", "基本信息"),
                new Object[]{GENDER, "性别", "hcf_canbaseinfo", "gender", "0", false},
                new Object[]{PHOTO, "照片", "hom_onbrdinfo", "picturefield", "5", true});
        // The training group is a multiple-entity group. Its name field is flagged for approval,
        // and its certificate is type "6".
        group(template, save("hom_infogroup", "number", "train01", "name", "培训经历", "multipleentity", true),
                new Object[]{TRAINING, "培训名称", "hcf_cantraining", "trainingname", "0", true},
                new Object[]{CERTIFICATE, "培训证书", "hcf_cantraining", "attachmentpanelap", "6", false});
        Store.save(template);
        // Matching must come after Store.save(template) so that the service can find the enabled
        // template and bind it to this collect.
        ServiceFactory.getService(ICollectMatchTemplateService.class).matchCollectTemplate(bill.getLong("id"), collect.getLong("id"));
    }

    /**
     * Pairs values[i] with names[i] by position, so each array needs at least six entries in that
     * order. Every array adds one subentry row under a single new group row.
     */
    private static void group(DynamicObject template, DynamicObject infoGroup, Object[]... fields) {
        DynamicObject row = template.getDynamicObjectCollection("entryentity").addNew();
        row.set("infogroup", infoGroup);
        String[] names = {"fieldid", "fieldname", "pagekey", "fieldkey", "fieldtype", "fieldapprove"};
        for (Object[] values : fields) {
            DynamicObject field = row.getDynamicObjectCollection("subentryentity").addNew();
            for (int i = 0; i < names.length; i++) {
                field.set(names[i], values[i]);
            }
        }
    }

    /** view_details on the activity's row of the bill's overview: the page it opens. */
    private FormView viewDetails(ActivityNumberEnum activity) {
        // The row's instance lists the current user as handler, so view_details opens the page
        // instead of the not-handler tip. bindbizbillid ties the row to the collect.
        DynamicObject overview = Store.newObject("hom_activityoverview");
        overview.set("onbrd", collect.get("onboard"));
        DynamicObject row = overview.getDynamicObjectCollection("entryentity").addNew();
        // The enum's name and id give the activity, and that id decides which page opens:
        // INFOCOLLECTION opens hom_collectmanagesub and DATAACCEPTANCE opens hom_acceptmanageing.
        row.set("activity", ActivityFixtures.activity(activity.name(), activity.getId()));
        row.set("activityins", ActivityFixtures.ins("2", RequestContext.get().getCurrUserId()));
        row.set("bindbizbillid", collect.getPkValue());
        Store.save(overview);
        FormView page = Driver.openBill("hom_activityoverview", overview.getPkValue(), Map.of("onbrdid", collect.getLong("onboard.id")));
        page.getModel().setEntryCurrentRowIndex("entryentity", 0);
        page.invokeOperation("view_details");
        return page.getShownForms().get(0);
    }

    @Test
    public void theCollectPageShowsTheTemplatesGroupsWithTheFileValuesAndSubmitcollectStoresThem() {
        FormView page = viewDetails(ActivityNumberEnum.INFOCOLLECTION);
        FormView dyn = page.getEmbeddedForm("infogrouppanel");

        assertEquals("hom_collectmanagesub", page.getFormShowParameter().getFormId());
        // labelap shows the matched template's name.
        assertEquals("入职资料", dyn.getControlValue("labelap"));
        assertEquals("男", ((DynamicObject) dyn.getModel().getValue("field" + GENDER)).getString("name"));
        // The photo value comes from the bill's picturefield set in setUp, through the field's
        // pagekey and fieldkey.
        assertEquals("/photo/zs.png", dyn.getModel().getValue("field" + PHOTO));
        dyn.getModel().setValue("field" + PHOTO, "/photo/new.png");
        dyn.invokeOperation("submitcollect");
        // submitcollect saved the edited photo onto the bill. The collect's submitpro then reads
        // 50.
        assertEquals("/photo/new.png", Store.loadOne("hom_onbrdinfo", collect.getLong("onboard.id")).getString("picturefield"));
        assertEquals(50, Store.loadOne("hom_collect", collect.getPkValue()).getInt("submitpro"));

        ((Tab) dyn.getControl("infogroup")).activeTab("infogrouptrain01");
        DynamicObjectCollection trainings = dyn.getEmbeddedForm("entryDataflextrain01").getFormShowParameter().getCustomParam("data");
        assertEquals(List.of("Java"), trainings.stream().map(r -> r.getString("entryfield" + TRAINING)).collect(Collectors.toList()));
    }

    @Test
    public void theApprovalPageShowsTheApprovalMarksAndTheLogPanelAndRejectTakesTheMarkedField() {
        FormView page = viewDetails(ActivityNumberEnum.INFOAUDIT);
        FormView dyn = page.getEmbeddedForm("infogrouppanel");

        assertEquals("hom_collectlogview", page.getEmbeddedForm("collectapprovelog").getFormShowParameter().getFormId());
        // The approval mark is visible for the photo, which is flagged for approval, and hidden
        // for gender, which is not.
        assertTrue(dyn.isVisible("approveon" + PHOTO));
        assertFalse(dyn.isVisible("approveon" + GENDER));
        dyn.click("approveon" + PHOTO);
        // Reject is run on the outer page, yet it picks up the mark clicked inside the embedded
        // form.
        page.invokeOperation("donothing_approvereject");
        FormView reject = page.getShownForms().get(page.getShownForms().size() - 1);
        assertEquals("hom_collectrejectdialog", reject.getFormShowParameter().getFormId());
        assertTrue(reject.getFormShowParameter().<String>getCustomParam("approveList").contains(String.valueOf(PHOTO)));
    }

    @Test
    public void theAcceptancePageShowsAnItemPerPictureOrAttachmentFieldAndKeepsItsResult() {
        FormView page = viewDetails(ActivityNumberEnum.DATAACCEPTANCE);
        // Items are numbered in template field order: acceptflex0 is the type "5" photo and
        // acceptflex1 the type "6" certificate. Gender and training name get no item, so
        // acceptflex2 is null.
        FormView photo = page.getEmbeddedForm("acceptflex0");

        assertEquals("hom_acceptmanageing", page.getFormShowParameter().getFormId());
        assertEquals("/photo/zs.png", photo.getModel().getValue("imageap"));
        assertEquals("培训证书", page.getEmbeddedForm("acceptflex1").getControlValue("attachlabel"));
        assertNull(page.getEmbeddedForm("acceptflex2"));
        photo.getModel().setValue("imgradiogroup", "1");
        // Choosing a result stores the item as JSON under "acceptentity" + index in the parent's
        // page cache, with ispass holding the chosen value.
        assertEquals("1", JSONObject.parseObject(page.getPageCache().get("acceptentity0")).getString("ispass"));
    }

    @Test
    public void theAcceptancePageOfACollectWithoutATemplateShowsNoItem() {
        // A new collect from CollectFixtures has no matched template, so the acceptance page shows
        // no item.
        FormView page = Driver.openBill("hom_acceptmanageing", CollectFixtures.collect().getPkValue(), null);

        assertTrue(page.getShownForms().isEmpty());
    }
}
