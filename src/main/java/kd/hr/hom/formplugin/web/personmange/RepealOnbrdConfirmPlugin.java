/*
 * Handles the "repealconfirm" list operation in three steps. Before it runs, the operation is
 * cancelled when more than one row is selected. After it succeeds, the selected onboarding bill is
 * loaded and passed to a service that checks its status. The result then leads to one of three
 * outcomes: an error notice, a confirmation dialog, or a modal edit form for that bill. The dialog
 * carries the callback id "repealconfirm", so confirmCallBack continues the same flow and opens
 * the form only on Yes. The selection is read again from the list view at every step rather than
 * kept in a field.
 */
package kd.hr.hom.formplugin.web.personmange;

import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.business.application.onbrd.IRepealOnbrdConfirmService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.entity.DataDiv;

public class RepealOnbrdConfirmPlugin extends HRDataBaseEdit {

    private static final Log LOGGER = LogFactory.getLog(RepealOnbrdConfirmPlugin.class);

    /**
     * Comma-joined field list handed to the bill query, giving
     * "id,billno,enrollstatus,synchstatus,candidate" for the status check.
     */
    public static final String SELECT_PROPERTIES =
            String.join(",", "id", "billno", "enrollstatus", "synchstatus", "candidate");

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate source = (AbstractOperate) args.getSource();
        if ("repealconfirm".equals(source.getOperateKey())) {
            IListView listview = (IListView)this.getView();
            ListSelectedRowCollection selectedRows = listview.getSelectedRows();
            // An empty or single-row selection passes. Two or more rows cancel the operation
            // before it executes and show the error notification instead.
            if (HRCollUtil.isNotEmpty(selectedRows) && selectedRows.size() > 1) {
                String msg = ResManager.loadKDString("为防止误操作，撤回不支持批量操作", "OnbrdRepealConfirmPlugin_0",
                    "hr-hom-formplugin", new Object[0]);
                this.getView().showErrorNotification(msg);
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult opResult = args.getOperationResult();
        String opKey = args.getOperateKey();
        // A missing result is treated like success, so the follow-up still runs when the operation
        // returned no result object.
        if ("repealconfirm".equals(opKey) && (Objects.isNull(opResult) || opResult.isSuccess())) {
            this.doRepealconfirm();
        }
    }

    private void doRepealconfirm() {
        IListView listview = (IListView)this.getView();
        ListSelectedRowCollection selectedRows = listview.getSelectedRows();
        // The selected keys become an "id in (...)" filter. The pre-operation guard has already
        // limited the selection to at most one key.
        Object[] onbrdIds = selectedRows.getPrimaryKeyValues();
        QFilter qFilter = new QFilter("id", "in", onbrdIds);
        DynamicObject[] onbrdBills =
                IOnbrdBillDomainService.getInstance().findOnbrdBills(SELECT_PROPERTIES, qFilter.toArray());
        // When no bill matches the key, validation is skipped and the flow falls straight through
        // to opening the form.
        if (HRArrayUtils.isNotEmpty(onbrdBills)) {
            DynamicObject onbrdBill = onbrdBills[0];
            // 1 state validate
            // 2 proc create
            DataDiv<DynamicObject> dataDiv =
                    IRepealOnbrdConfirmService.getInstance().validStatusAndProcessBill(onbrdBill);
            // Errors are checked before tips, and each branch returns. The form opens here only
            // when the service reports neither, and otherwise only through the Yes answer in
            // confirmCallBack.
            if (dataDiv.hasErrMsg()) {
                this.getView().showErrorNotification(dataDiv.getFirstErrMsg());
                return;
            }
            if (dataDiv.hasTipMsg()) {
                this.getView().showConfirm(dataDiv.getFirstTipMsg(), MessageBoxOptions.OKCancel,
                        new ConfirmCallBackListener("repealconfirm", this));
                return;
            }
        }
        // open edit page
        showOnbrdRepealConfirmPage();
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        // The callback id must match the one given to showConfirm above. Any answer other than Yes
        // ends the flow without opening the form.
        if ("repealconfirm".equals(event.getCallBackId()) && event.getResult() == MessageBoxResult.Yes) {
            showOnbrdRepealConfirmPage();
        }
    }

    private void showOnbrdRepealConfirmPage() {
        IListView listview = (IListView)this.getView();
        ListSelectedRowCollection selectedRows = listview.getSelectedRows();
        Object[] onbrdIds = selectedRows.getPrimaryKeyValues();
        // The modal form receives exactly one bill id as its "id" custom parameter. An empty
        // selection or more than one key therefore opens nothing.
        if (HRArrayUtils.isEmpty(onbrdIds) || onbrdIds.length > 1) {
            return;
        }
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("hom_repealonbrdconfirm");
        formShowParameter.setStatus(OperationStatus.EDIT);
        formShowParameter.setCustomParam("id", onbrdIds[0]);
        this.getView().showForm(formShowParameter);
    }
}
