/*
 * Edit form for one extension record. Before any operation, it cancels when the onboarding service
 * finds the bill in onbrdid already enrolled. When updateCanExtView runs, it refreshes the page
 * that opened it and then closes itself.
 */
package kd.hr.hom.formplugin.web.personmange.personinfo.ext;

import kd.bos.bill.OperationStatus;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hom.business.application.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.formplugin.web.base.HcfDataBaseExtEditPlugin;

public class CanExtEditPlugin extends HcfDataBaseExtEditPlugin {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Runs for every operation, after the base class check.
        this.checkDataValidate(args);
    }

    public void checkDataValidate(BeforeDoOperationEventArgs args){
        Long onbrdId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
        // The service is given this view, so it can show the tip itself; the plugin only cancels.
        if(IOnbrdCommonAppService.getInstance().isEnrolledWithTip(getView(), onbrdId)){
            args.setCancel(true);
        }
    }


    @Override
    protected void updateCanExtView(){
        // Records in the page cache that this form is closing.
        this.getPageCache().put("isalreadyclose", "1");
        // An EDIT form is opened from a card, which sits inside the card list page, so the
        // grandparent is refreshed. Otherwise the parent is refreshed, which for an add form is
        // the list page itself.
        if(OperationStatus.EDIT.equals(this.getView().getFormShowParameter().getStatus())){
            this.getView().getParentView().getParentView().updateView();
            this.getView().sendFormAction(this.getView().getParentView().getParentView());
        }else{
            this.getView().getParentView().updateView();
            this.getView().sendFormAction(this.getView().getParentView());
        }
        this.getView().close();
    }

}
