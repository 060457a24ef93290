package kd.hr.hom.business.application.impl.onbrd;

import java.util.Arrays;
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

public class OnbrdCommonAppServiceImpl implements IOnbrdCommonAppService {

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
}
