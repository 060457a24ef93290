/*
 * Declares the page-level service for collaboration activities. It covers reading and updating
 * activity records, transfer under locks, opening the handling page under a lock, and committing
 * by consenting to tasks. Transfer works as a pair: showTransfer opens the transfer form with a
 * callbackId, and handleTransfer takes that form's returned data. The asynchronous paths keep
 * their state in the page cache and ask the client to call back.
 */
package kd.hr.hom.business.domain.service.activity;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormPlugin;
import kd.bos.form.IFormView;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hom.business.domain.service.ServiceFactory;

/**
 * 协作活动页面的公共服务：查询、保存、转交、打开处理页面和提交
 */
public interface IActivityCommonInfoService {

    /**
     * ServiceFactory resolves this to domain.service.impl.activity.ActivityCommonInfoServiceImpl,
     * or to the same name without Impl.
     */
    static IActivityCommonInfoService getInstance() {
        return ServiceFactory.getService(IActivityCommonInfoService.class);
    }

    /**
     * 页面对应的协作活动（hom_activeinfobody）id：页面打开的单据，否则取父页面的
     */
    Long getActivityId(IFormView view);

    /**
     * 协作活动，含入职单 onbrdid、活动实例 activityins 和活动 activity
     */
    DynamicObject getActivityDetail(Long id);

    DynamicObject[] getActivityInfo(List<Long> ids);

    DynamicObject[] getActivityInfo(QFilter[] filters);

    void updateDatas(DynamicObject[] activityInfos);

    void updateDataOne(DynamicObject activityInfo);

    /**
     * 锁定要转交的协作活动（列表的选中行，或页面的活动）后打开转交页面，关闭时回调 plugin 的 callbackId；
     * 有活动被他人锁定时提示并不打开
     */
    void showTransfer(IFormView view, IFormPlugin plugin, String callbackId, String formId);

    /**
     * 按转交页面的返回（cachepersonid：选择的人员，remark：说明）转交或分配；
     * 列表页面在缓存中记下活动和人员，请客户端回调异步处理，其他页面直接处理
     */
    void handleTransfer(IFormView view, Map<String, Object> returnData);

    /**
     * 打开协作活动的处理页面，并锁定该活动（由处理页面持有，关闭时释放）；活动已被锁定时以查看方式打开
     */
    void linkLoad(IFormView view, String formId, Long id);

    /**
     * 提交协作活动：同意处理中的协作任务
     */
    void activityCommit(List<Long> ids);

    /**
     * 锁定列表选中的协作活动，有被他人锁定的活动时提示、放弃已加的锁并返回 false
     */
    boolean getBatchLock(IListView view, String operateName);

    /**
     * 同意处于 statuses 状态的协作任务，有活动不在这些状态时抛出异常；
     * isAsync 为 true 时在页面缓存中记下活动并请客户端回调（asynActivityCommit）异步处理
     */
    void handleConsentTask(IFormView view, List<Long> ids, List<String> statuses, boolean isAsync);
}
