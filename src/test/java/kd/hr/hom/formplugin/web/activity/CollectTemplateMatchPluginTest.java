/*
 * Tests re-matching a collect whose template match failed. rematch opens the collect from its
 * list; the page embeds the match form, and the test clicks its rematch button. If the bill's
 * organization has an enabled template, the collect stores it with templateresult "1" and one
 * info-group row per template group, each with groupstatus "0", and the page embeds the group form
 * instead. Otherwise an error tip appears and templateresult stays "0".
 */
package kd.hr.hom.formplugin.web.activity;

import static kd.hr.hom.formplugin.web.activity.ActivityFixtures.save;
import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Driver;
import kd.bos.standin.FormView;
import kd.bos.standin.ListView;
import kd.bos.standin.Store;

public class CollectTemplateMatchPluginTest {

    private DynamicObject collect;

    /**
     * A template that is not enabled, of organization 200. It is also the earlier template every
     * collect built by rematch keeps.
     */
    private DynamicObject disabled;

    /** An enabled template of organization 100 with two info groups; a disabled one of organization 200. */
    @Before
    public void setUp() {
        Driver.reset();
        DynamicObject template = save("hom_infocollectconfig", "name", "总部模板", "enable", "1", "org", 100L);
        // Group rows are added in this order, which is the order later asserted on the collect's
        // infogroupentry.
        for (String[] group : new String[][]{{"base01", "基本信息"}, {"study01", "教育经历"}}) {
            template.getDynamicObjectCollection("entryentity").addNew().set("infogroup", save("hom_infogroup", "number", group[0], "name", group[1]));
        }
        Store.save(template);
        disabled = save("hom_infocollectconfig", "name", "停用模板", "enable", "0", "org", 200L);
    }

    /** A collect of a bill of that organization whose match failed (it keeps its earlier, now disabled template), opened from the collect list: its page shows the re-match form, and the user re-matches. */
    private FormView rematch(long org) {
        DynamicObject bill = save("hom_onbrdinfo", "name", "张三", "org", org);
        // templateresult "0" is what makes the opened page embed hom_collecttemplatematch instead
        // of the group form.
        collect = save("hom_collect", "onboard", bill, "templateresult", "0", "collecttemplate", disabled);
        ListView list = ActivityFixtures.openList("hom_collectmanagesub");
        list.clickHyperLink("billno", collect.getPkValue());
        FormView page = list.getShownForms().get(0);
        assertEquals("hom_collecttemplatematch", page.getEmbeddedForm("infogrouppanel").getFormShowParameter().getFormId());
        page.getEmbeddedForm("infogrouppanel").click("rematch");
        return page;
    }

    @Test
    public void rematchGivesTheCollectTheTemplateOfTheBillsOrganization() {
        FormView page = rematch(100L);

        // On success the embedded form is replaced with hom_infogroupdyn on the same panel key.
        assertEquals(List.of("success: 模板匹配成功"), page.getNotifications());
        assertEquals("hom_infogroupdyn", page.getEmbeddedForm("infogrouppanel").getFormShowParameter().getFormId());
        DynamicObject stored = Store.loadOne("hom_collect", collect.getPkValue());
        assertEquals("1", stored.getString("templateresult"));
        assertEquals("总部模板", stored.getString("collecttemplate.name"));
        // One row per template group, in template order, each with groupstatus "0".
        assertEquals(List.of("基本信息:0", "教育经历:0"), stored.getDynamicObjectCollection("infogroupentry").stream()
                .map(group -> group.getString("infogroup.name") + ":" + group.getString("groupstatus")).collect(Collectors.toList()));
    }

    @Test
    public void aBillWithNoEnabledTemplateIsReportedAsFailed() {
        // Organization 200 has only the template that is not enabled, so no template qualifies.
        FormView page = rematch(200L);

        assertEquals(List.of("error: 模板匹配失败，请重试。"), page.getNotifications());
        // The failed match leaves templateresult at "0".
        assertEquals("0", Store.loadOne("hom_collect", collect.getPkValue()).getString("templateresult"));
    }
}
