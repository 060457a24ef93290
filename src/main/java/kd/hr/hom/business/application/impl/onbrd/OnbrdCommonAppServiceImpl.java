/*
 * Shared onboarding-bill support for form plugins: permission checks, mutex locks with user
 * messages, bill lookup, and opening the candidate information page. Each lock pair calls the data
 * mutex service with the same key, operation and entity on both sides. The OnbrdCheck pair uses
 * hom_onbrdinfo with the form key as the operation. The OnbrdBill pair uses the caller's entity
 * with the modify operation. The HCF pair uses a caller-chosen entity and operation key. Conflict
 * messages name the locked people by looking up their bills.
 */
package kd.hr.hom.business.application.impl.onbrd;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hom.business.application.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.domain.repository.OnbrdBillRepository;
import kd.hr.hom.business.domain.service.common.IHomDataMutexService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;

public class OnbrdCommonAppServiceImpl implements IOnbrdCommonAppService {

    /**
     * Every lock taken through the OnbrdCheck methods uses this entity number.
     */
    private static final String ONBRD_ENTITY = "hom_onbrdinfo";

    /**
     * Combined with the form key, this forms the page-cache key that remembers which bill the page
     * already holds a lock on.
     */
    private static final String LOCK_CACHE_PREFIX = "onbrdlock_";

    /** 入职单修改锁的操作 */
    private static final String OP_MODIFY = "modify";

    /** 候选人信息页面 */
    private static final String CANDIDATE_INFO_PAGE = "hom_onbrdpersoninfo";

    @Override
    public boolean checkPermission(String formId, String permItemId, String appId) {
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), appId, formId, permItemId);
    }

    @Override
    public boolean checkPermission(String formId, String permItemId) {
        // Passing a null app id leaves the app to the permission service.
        return checkPermission(formId, permItemId, null);
    }

    @Override
    public boolean checkPermissionAndShowTips(String formId, String permItemId, IFormView view) {
        // Unlike the plain checks, the app id here comes from the view's show parameter.
        boolean hasPermission = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
                view.getFormShowParameter().getAppId(), formId, permItemId);
        if (!hasPermission) {
            view.showTipNotification(ResManager.loadKDString("无此操作的权限，请联系管理员。", "OnbrdCommonAppService_0", "hr-hom-business"));
        }
        return hasPermission;
    }

    @Override
    public void showMutexMsgWithOnbrdBill(IFormView view, List<Long> lockedIds, String operateName) {
        DynamicObject[] bills = OnbrdBillRepository.findOnbrdBills("id,name", new QFilter[]{new QFilter("id", "in", lockedIds)});
        // Names are joined with the Chinese list separator to match the message text; an id with
        // no bill adds no name.
        String names = Arrays.stream(bills).map(bill -> bill.getString("name")).collect(Collectors.joining("、"));
        view.showTipNotification(String.format(ResManager.loadKDString("%1$s的信息正在被编辑，不能%2$s，请稍后重试。",
                "OnbrdCommonAppService_1", "hr-hom-business"), names, operateName));
    }

    @Override
    public boolean tryRequireLockWithOnbrdCheck(Long onbrdId, IFormView view, String formKey) {
        // 锁由页面持有：页面缓存记下已锁定的入职单，同一页面的后续操作不再加锁
        String lockCacheKey = LOCK_CACHE_PREFIX + formKey;
        // The cache holds one id per form key; a different bill id falls through and requests its
        // own lock, then replaces the cached id.
        if (String.valueOf(onbrdId).equals(view.getPageCache().get(lockCacheKey))) {
            return true;
        }
        // A one-element batch is used, so the result map is read back by that same id.
        boolean locked = IHomDataMutexService.getInstance()
                .batchRequire(Collections.singletonList(onbrdId), ONBRD_ENTITY, formKey).get(onbrdId);
        // The id is cached only when the lock succeeds, so a failed attempt is retried on the next
        // call.
        if (locked) {
            view.getPageCache().put(lockCacheKey, String.valueOf(onbrdId));
        } else {
            showMutexMsgWithOnbrdBill(view, Collections.singletonList(onbrdId),
                    ResManager.loadKDString("操作", "OnbrdCommonAppService_2", "hr-hom-business"));
        }
        return locked;
    }

    @Override
    public void releaseLockWithOnbrdCheck(Long onbrdId, String formKey) {
        // The form key is passed as the operation here, as it was when the lock was taken, so the
        // same lock entry is released.
        IHomDataMutexService.getInstance().release(String.valueOf(onbrdId), ONBRD_ENTITY, formKey);
    }

    @Override
    public DynamicObject getOnBrdDyo(Long onbrdId, String properties) {
        return IOnbrdBillDomainService.getInstance().findOnbrdBillById(properties, onbrdId);
    }

    @Override
    public void openOnbrdCandidateInfoPage(IFormView view, DynamicObject onbrdBill) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(CANDIDATE_INFO_PAGE);
        showParameter.setCaption(String.format(ResManager.loadKDString("入职信息-%s", "OnbrdCommonAppService_3",
                "hr-hom-business"), onbrdBill.getString("name")));
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setStatus(OperationStatus.VIEW);
        // Both ids go as text; a bill without a candidate gives candidate.id 0, passed as "0".
        showParameter.setCustomParam("onbrdid", String.valueOf(onbrdBill.getLong("id")));
        showParameter.setCustomParam("candidateid", String.valueOf(onbrdBill.getLong("candidate.id")));
        view.showForm(showParameter);
    }

    @Override
    public boolean tryRequireLockWithOnbrdBill(long onbrdId, IFormView view, String entityNumber) {
        IHomDataMutexService mutexService = IHomDataMutexService.getInstance();
        // With no view there is no page to hold the lock, so the batch call is used; with a view
        // the lock is taken through require with that view.
        boolean locked = view == null
                ? mutexService.batchRequire(Collections.singletonList(onbrdId), entityNumber, OP_MODIFY).get(onbrdId)
                : mutexService.require(view, String.valueOf(onbrdId), entityNumber, OP_MODIFY);
        // The conflict message needs a view, so a call without a view fails without telling the
        // user.
        if (!locked && view != null) {
            showMutexMsgWithOnbrdBill(view, Collections.singletonList(onbrdId),
                    ResManager.loadKDString("修改", "OnbrdCommonAppService_4", "hr-hom-business"));
        }
        return locked;
    }

    @Override
    public void releaseLockWithOnbrdBill(Long onbrdId, String entityNumber) {
        // The modify operation must match the one used in tryRequireLockWithOnbrdBill, or the lock
        // entry is not found.
        IHomDataMutexService.getInstance().release(String.valueOf(onbrdId), entityNumber, OP_MODIFY);
    }

    @Override
    public boolean isEnrolledWithTip(IFormView view, Long onbrdId) {
        boolean enrolled = IOnbrdBillDomainService.getInstance().isEnrolled(onbrdId);
        if (enrolled) {
            view.showTipNotification(ResManager.loadKDString("该人员已入职，不能进行此操作。",
                    "OnbrdCommonAppService_6", "hr-hom-business"));
        }
        return enrolled;
    }

    @Override
    public boolean tryRequireLockByHCF(IFormView view, Long dataId, String entityNumber, String opKey) {
        // Always a one-element batch, read back by the same data id.
        boolean locked = IHomDataMutexService.getInstance()
                .batchRequire(Collections.singletonList(dataId), entityNumber, opKey).get(dataId);
        if (!locked) {
            view.showTipNotification(ResManager.loadKDString("该信息正在被其他用户编辑，请稍后重试。",
                    "OnbrdCommonAppService_5", "hr-hom-business"));
        }
        return locked;
    }

    @Override
    public void releaseLockByHCF(Long dataId, String entityNumber, String opKey) {
        // Release with the same entity number and opKey that were passed when the lock was taken.
        IHomDataMutexService.getInstance().release(String.valueOf(dataId), entityNumber, opKey);
    }
}
