/*
 * Edits one row of a candidate-file multi-row record in a popup. When new data is created it sets
 * the candidate, and when a record id is given it copies that stored row into the model. After a
 * successful save operation it copies the model into a fresh entity, fills in id and boid, and
 * sends it to the candidate-file service as a one-entity batch. It then saves the attachments
 * under that id and closes the popup. The page-cache flag isalreadyclose decides whether closing
 * asks first, and an edit-mode page releases its modify lock when the page is released.
 */
package kd.hr.hom.formplugin.web.base;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.orm.ORM;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.hcf.IHomToHcfAppService;
import kd.hr.hom.business.application.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.domain.repository.common.HomCommonRepository;

/**
 * 候选人档案扩展信息（多行对象）的编辑弹窗基类。
 * <p>
 * 参数：obj（档案实体，没有时为表单的实体）、candidateid 或 candidate（候选人）、id（编辑的记录，新增时没有）、onbrdid（入职单）。
 * 打开时读取记录（附件由基类读取）；保存时经候选人档案服务保存记录（编辑的记录写入新版本）和附件，
 * 成功后调用 updateCanExtView 刷新列表并关闭。有未保存的修改时关闭前先确认；页面缓存 isalreadyclose
 * 有值时直接关闭。关闭时释放打开前为修改所加的锁。
 */
public class HcfDataBaseExtEditPlugin extends HcfDataBaseExtAttachmentPlugin {

    /** 可直接关闭的标记 */
    private static final String KEY_ISALREADYCLOSE = "isalreadyclose";

    /** 放弃修改的确认 */
    private static final String CLOSE_CONFIRM_CALLBACK = "hcfext_closechange";

    private static final String OP_SAVE = "save";

    private static final String OP_MODIFY = "modify";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The candidate is set before the early return, so new records also carry the candidate
        // read from the candidateid or candidate parameter.
        getModel().setValue("candidate", getCandidateId());
        // A null id means add mode, and the model keeps the values set by the parent hook.
        Long id = getDataId();
        if (id == null) {
            return;
        }
        // Looks up the stored row by id, candidate and entity number, and only the first returned
        // row is copied into the model.
        DynamicObjectCollection records = IHomToHcfAppService.getInstance().getHisMultiRowEntityById(id, getCandidateId(),
                getEntityNumber());
        // An empty result leaves the model as created instead of failing.
        if (CollectionUtils.isEmpty(records)) {
            return;
        }
        HRDynamicObjectUtils.copy(records.get(0), getModel().getDataEntity());
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Only a successful save continues. Other operation keys, a missing result or a failed
        // save leave the page untouched.
        if (!HRStringUtils.equals(OP_SAVE, args.getOperateKey()) || args.getOperationResult() == null
                || !args.getOperationResult().isSuccess()) {
            return;
        }
        String entityNumber = getEntityNumber();
        // The payload is a separate object of the entity's type built from the model, so the
        // model's own data entity is not passed to the service.
        DynamicObject record = HomCommonRepository.createEmptyDynamicObject(entityNumber);
        HRDynamicObjectUtils.copy(getModel().getDataEntity(), record);
        Long id = getDataId();
        if (id == null) {
            // 新记录：预先生成 id，附件按此 id 保存
            id = ORM.create().genLongId(entityNumber);
            record.set("id", id);
            // A new record carries no boid. An edited record takes the boid of its stored row,
            // which is read again at save time.
            record.set("boid", null);
        } else {
            DynamicObjectCollection stored = IHomToHcfAppService.getInstance().getHisMultiRowEntityById(id, getCandidateId(),
                    entityNumber);
            // If the row was deleted after the popup opened, an error is shown, nothing is saved
            // and the popup stays open.
            if (CollectionUtils.isEmpty(stored)) {
                getView().showErrorNotification(ResManager.loadKDString("该信息不存在或已被删除，请刷新页面。",
                        "HcfDataBaseExtEditPlugin_0", "hr-hom-formplugin"));
                return;
            }
            record.set("boid", stored.get(0).getLong("boid"));
        }
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.add(record);
        // The batch has the shape [{entityNumber: [record]}], which is one map holding one row.
        Map<String, DynamicObjectCollection> entityToRows = new HashMap<>(1);
        entityToRows.put(entityNumber, rows);
        List<Map<String, DynamicObjectCollection>> batch = new ArrayList<>(1);
        batch.add(entityToRows);
        Map<String, Object> result = IHomToHcfAppService.getInstance().saveOrUpdateCandidates(batch);
        // Only Boolean.TRUE under "success" counts as success. A missing key or any other value
        // shows the returned message and skips attachments and closing.
        if (!Boolean.TRUE.equals(result.get("success"))) {
            getView().showErrorNotification((String) result.get("message"));
            return;
        }
        // Attachments are saved only after the record, under the same id; for a new row that is
        // the id generated above.
        saveAttachment(id, entityNumber);
        getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "HcfDataBaseExtEditPlugin_1",
                "hr-hom-formplugin"));
        updateCanExtView();
    }

    /**
     * 保存成功后：通知打开本弹窗的页面刷新，并关闭弹窗
     */
    protected void updateCanExtView() {
        // The flag is set before close so that beforeClosed lets this close through without
        // asking.
        getPageCache().put(KEY_ISALREADYCLOSE, "1");
        getView().close();
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // No confirmation is needed when the flag is already set or nothing has changed.
        if (getPageCache().get(KEY_ISALREADYCLOSE) != null || !getModel().getDataChanged()) {
            return;
        }
        // Cancels this close. The confirm callback closes the page again after Yes.
        e.setCancel(true);
        getView().showConfirm(ResManager.loadKDString("当前页面有修改未保存，确认放弃修改并退出？", "HcfDataBaseExtEditPlugin_2",
                "hr-hom-formplugin"), MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CLOSE_CONFIRM_CALLBACK, this));
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        super.confirmCallBack(e);
        // Only this popup's callback id with a Yes answer closes the page. Any other answer keeps
        // the page and its changes.
        if (HRStringUtils.equals(CLOSE_CONFIRM_CALLBACK, e.getCallBackId()) && e.getResult() == MessageBoxResult.Yes) {
            // The flag is required because the data is still changed; without it beforeClosed
            // would ask again and block the close.
            getPageCache().put(KEY_ISALREADYCLOSE, "1");
            getView().close();
        }
    }

    @Override
    public void pageRelease(EventObject e) {
        super.pageRelease(e);
        // 修改前加的锁（按记录 id）在弹窗关闭时释放
        Long id = getDataId();
        // The lock is released only in EDIT status with an id, since add mode has no record that
        // was locked.
        if (id != null && OperationStatus.EDIT == getView().getFormShowParameter().getStatus()) {
            IOnbrdCommonAppService.getInstance().releaseLockByHCF(id, getEntityNumber(), OP_MODIFY);
        }
    }

    private Long getCandidateId() {
        // candidateid takes priority; candidate is read only when candidateid is absent.
        Object candidateId = getView().getFormShowParameter().getCustomParam("candidateid");
        return HRJSONUtils.getLongValOfCustomParam(candidateId != null ? candidateId
                : getView().getFormShowParameter().getCustomParam("candidate"));
    }
}
