/*
 * Checks the accept-detail form that a parent accept-manage form opens for one accept item.
 * showItem packs the item map as JSON, together with its index, fixed onboard and collect-config
 * ids and an accept status, into a FormShowParameter. It shows that form from the parent and
 * returns it. The detail form must render the item, either as a photo or as attachments, and write
 * its state into the parent's page cache, which cached reads back. setUp resets the Driver and
 * opens a new parent, so each test starts with an empty store and an empty cache.
 */
package kd.hr.hom.formplugin.web.activity.acceptmanage;

import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.FormShowParameter;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;

public class AcceptManageDetailPluginTest {

    /**
     * The parent form is shared by showItem and cached, so the cache that is read back is the same
     * one the child form writes to.
     */
    private FormView parent;

    @Before
    public void setUp() {
        Driver.reset();
        parent = Driver.openForm("hom_acceptmanageing", null);
    }

    private FormView showItem(int index, String acceptStatus, Map<String, Object> item) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hom_acceptmanagedetail");
        parameter.setCustomParam("index", index);
        parameter.setCustomParam("acceptentity", new JSONObject(item));
        parameter.setCustomParam("onboardid", 7L);
        parameter.setCustomParam("collectconfighisid", 8L);
        parameter.setCustomParam("acceptstatus", acceptStatus);
        parent.showForm(parameter);
        // showForm appends to the shown-form list, so the newest form is at size - 1. With one
        // form shown per test, that is index 0.
        return parent.getShownForms().get(parent.getShownForms().size() - 1);
    }

    private JSONObject cached(int index) {
        // The cache key is "acceptentity" followed by the index, for example "acceptentity0" for
        // index 0.
        return JSONObject.parseObject(parent.getPageCache().get("acceptentity" + index));
    }

    @Test
    public void aPhotoItemShowsThePhotoAndWritesThePassOrFailIntoTheParentsCache() {
        // The bank-card record stores the image path in cardface. Its key becomes the item's
        // eduId, so the detail form can load the photo from that record.
        Object card = save("hcf_canbankcard", "cardface", "/hcf/card.png").getPkValue();

        FormView item = showItem(0, "10", Map.of("fieldName", "银行卡正面", "fieldKey", "1383497238491310080",
                "pageKey", "hcf_canbankcard", "fieldType", 1, "eduId", card, "fieldRecheckStand", "卡号清晰"));

        assertEquals("/hcf/card.png", item.getModel().getValue("imageap"));
        assertEquals("银行卡正面", item.getControlValue("imglabel"));
        assertEquals("卡号清晰", item.getControlValue("imgrecheckstand"));
        // The cache entry already exists after opening, before any pass or fail choice is made.
        assertEquals(0, cached(0).getIntValue("index"));
        // Choosing "0" rewrites the cached entry. It then also carries the onboard id 7 and the
        // collect-config id 8 from the custom params, under the names onbrdId and collectId.
        item.getModel().setValue("imgradiogroup", "0");
        JSONObject result = cached(0);
        assertEquals("0", result.getString("ispass"));
        assertEquals(7L, result.getLongValue("onbrdId"));
        assertEquals(8L, result.getLongValue("collectId"));
        assertEquals("银行卡正面", result.getString("fieldName"));
    }

    @Test
    public void anAttachmentItemShowsTheRecordsAttachmentsAndTheStandardPrompt() {
        // The attachment's bill type, interior id and panel match the item's pageKey, eduId 30 and
        // entityKey, which is how the detail form finds it.
        save("bos_attachment", "fbilltype", "hcf_canprework", "finterid", 30L, "fattachmentpanel", "attachmentpanelap",
                "fnumber", "u1", "fattachmentname", "离职证明.pdf", "furl", "/hcf/leave.pdf");

        FormView item = showItem(1, "20", Map.of("fieldName", "离职证明", "fieldKey", "1500000000000000001",
                "pageKey", "hcf_canprework", "entityKey", "attachmentpanelap", "fieldType", 2, "eduId", 30L));

        assertEquals(List.of(Map.of("uid", "u1", "name", "离职证明.pdf", "url", "/hcf/leave.pdf")), item.getControlValue("attachap"));
        assertEquals("离职证明", item.getControlValue("attachlabel"));
        // This item has no fieldRecheckStand, so the label shows a default prompt after the
        // standard's caption.
        assertEquals("验收标准：请填写验收标准。", item.getControlValue("attachrecheckstand"));
        // Both panels are expected to be hidden for an attachment item.
        assertFalse(item.isVisible("flexpanelap1"));
        assertFalse(item.isVisible("flexpanelap8"));
        assertEquals(1, cached(1).getIntValue("index"));
    }
}
