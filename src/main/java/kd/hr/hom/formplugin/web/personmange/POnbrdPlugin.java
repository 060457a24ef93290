/*
 * Edit plugin whose one change after binding is to rebuild the client configuration of the
 * "entryentity" entry grid and push it to the view. The loadData override reads the data entity
 * without using it and does not call the superclass.
 */
package kd.hr.hom.formplugin.web.personmange;

import java.util.EventObject;
import java.util.Map;

import kd.bos.entity.datamodel.events.LoadDataEventArgs;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;

/**
 * hom-formplugin-候选人转员工
 */
public class POnbrdPlugin extends HRCoreBaseBillEdit {

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
    }

    @Override
    public void loadData(LoadDataEventArgs e) {
        e.getDataEntity();
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The freeze list and field edits are read and their results discarded; createClientConfig
        // builds the map that updateControlMetadata sends to the client.
        EntryGrid entryentity = this.getControl("entryentity");
        entryentity.getFreezeList();
        entryentity.getFieldEdits();
        Map<String, Object> clientConfig = entryentity.createClientConfig();

        this.getView().updateControlMetadata("entryentity",clientConfig);
    }
}
