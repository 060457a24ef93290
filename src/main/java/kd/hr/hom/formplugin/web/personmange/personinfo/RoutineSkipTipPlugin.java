/*
 * Before binding, reads the HRCS-configured tip for the warnhtmlap control, hides that control,
 * and shows the text in the htmltip label instead, as the prefix of a localized sentence.
 */
package kd.hr.hom.formplugin.web.personmange.personinfo;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Label;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.business.application.mobile.IMobCommonAppService;

/**
 * 跳过提示插件
 */
public class RoutineSkipTipPlugin extends HRDataBaseEdit {
    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        String tipByHRCS = IMobCommonAppService.getInstance().getTipByHRCS(this.getView(), 1576924661738921984L, "warnhtmlap");
        this.getView().setVisible(Boolean.FALSE, new String[]{"warnhtmlap"});
        Label label = this.getView().getControl("htmltip");
        // 以HRCS配置的提示文本作为前缀
        label.setText(String.format(ResManager.loadKDString("%s通过证件类型与证件号识别到", "RoutineSkipTipPlugin_0", "hr-hom-formplugin", new Object[0]), tipByHRCS));
    }
}
