/*
 * Handles the rematch button: it takes onboardId and id from the show parameter, asks the
 * match-template service to match a collect template, then reports the outcome on the parent view
 * and refreshes that view only when the match succeeds.
 */
package kd.hr.hom.formplugin.web.activity;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Button;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.collect.ICollectMatchTemplateService;

/**
 * 重新匹配模板页面
 */
public class CollectTemplateMatchPlugin extends HRCoreBaseBillEdit {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners("rematch");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The cast assumes the click source is a Button; only rematch is registered in this class.
        Button button = (Button) evt.getSource();
        if ("rematch".equals(button.getKey())) {
            Long onboardId = this.getView().getFormShowParameter().getCustomParam("onboardId");
            Long activityId = this.getView().getFormShowParameter().getCustomParam("id");
            ICollectMatchTemplateService collectMatchTemplateService = ServiceFactory.getService(ICollectMatchTemplateService.class);
            // On false the parent is not updated and only an error notification is shown.
            boolean result = collectMatchTemplateService.matchCollectTemplate(onboardId, activityId);
            if (result) {
                getView().getParentView().updateView();
                getView().getParentView().showSuccessNotification(ResManager.loadKDString("模板匹配成功", "CollectTemplateMatchPlugin_0", "hr-hom-formplugin"));
            } else {
                getView().getParentView().showErrorNotification(ResManager.loadKDString("模板匹配失败，请重试。", "CollectTemplateMatchPlugin_1", "hr-hom-formplugin"));
            }
            // The notifications and update are issued on the parent, so its actions are forwarded
            // through this view's response in both outcomes.
            getView().sendFormAction(getView().getParentView());
        }
    }

}
