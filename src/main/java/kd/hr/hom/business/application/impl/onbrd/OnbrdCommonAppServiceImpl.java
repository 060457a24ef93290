package kd.hr.hom.business.application.impl.onbrd;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hom.business.application.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.domain.repository.OnbrdBillRepository;
import kd.hr.hom.business.domain.service.common.IHomDataMutexService;

public class OnbrdCommonAppServiceImpl implements IOnbrdCommonAppService {

    private static final String ONBRD_ENTITY = "hom_onbrdinfo";

    private static final String LOCK_CACHE_PREFIX = "onbrdlock_";

    @Override
    public boolean checkPermissionAndShowTips(String formId, String permItemId, IFormView view) {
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
        String names = Arrays.stream(bills).map(bill -> bill.getString("name")).collect(Collectors.joining("、"));
        view.showTipNotification(String.format(ResManager.loadKDString("%1$s的信息正在被编辑，不能%2$s，请稍后重试。",
                "OnbrdCommonAppService_1", "hr-hom-business"), names, operateName));
    }

    @Override
    public boolean tryRequireLockWithOnbrdCheck(Long onbrdId, IFormView view, String formKey) {
        // 锁由页面持有：页面缓存记下已锁定的入职单，同一页面的后续操作不再加锁
        String lockCacheKey = LOCK_CACHE_PREFIX + formKey;
        if (String.valueOf(onbrdId).equals(view.getPageCache().get(lockCacheKey))) {
            return true;
        }
        boolean locked = IHomDataMutexService.getInstance()
                .batchRequire(Collections.singletonList(onbrdId), ONBRD_ENTITY, formKey).get(onbrdId);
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
        IHomDataMutexService.getInstance().release(String.valueOf(onbrdId), ONBRD_ENTITY, formKey);
    }
}
