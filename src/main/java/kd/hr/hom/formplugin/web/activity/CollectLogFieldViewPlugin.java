/*
 * Fills display text before binding on a field-level approval detail: the group description, with
 * the localized mulititle appended when the group has several entities, and one desc line per
 * entryentity1 row made of fieldname, a localized colon and entryremark.
 */
package kd.hr.hom.formplugin.web.activity;

import java.util.EventObject;
import java.util.stream.IntStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * 资料审批字段审批详情页面插件
 */
public class CollectLogFieldViewPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // Example: infogroupdesc "A" with mulititle "B" on a multi-entity group gives "A-B";
        // otherwise it stays "A".
        if (dataEntity.getBoolean("infogroup.multipleentity")) {
            this.getModel().setValue("infogroupdesc", dataEntity.getString("infogroupdesc") + "-" + dataEntity.getLocaleString("mulititle").getLocaleValue());
        } else {
            this.getModel().setValue("infogroupdesc", dataEntity.getString("infogroupdesc"));
        }

        DynamicObjectCollection entryentity = getModel().getDataEntity(true).getDynamicObjectCollection("entryentity1");
        // The row index goes to setValue, so each row's desc is written on that same row.
        IntStream.range(0, entryentity.size()).forEach(index -> {
            DynamicObject dynamicObject = entryentity.get(index);
            this.getModel().setValue("desc", dynamicObject.getString("fieldname") + ResManager.loadKDString("：", "CollectLogFieldViewPlugin_0", "hr-hom-formplugin", new Object[0]) + dynamicObject.getString("entryremark"), index);
        });

    }
}
