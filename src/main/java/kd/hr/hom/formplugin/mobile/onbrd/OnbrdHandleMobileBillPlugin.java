/*
 * Drives the mobile onboarding handling bill: on each bind it hides the position fields that do
 * not fit the bill's position type, fills the leader and the responsible person through helpers,
 * and restores a collapse state for an extra panel. The state is remembered per user id in a
 * static map shared by every instance, starting collapsed on a user's first bind. Clicks on either
 * group of toggle controls change which panels are visible and store the new state, which
 * beforeBindData then applies on the next bind, whatever bill the same user opens.
 */
package kd.hr.hom.formplugin.mobile.onbrd;

import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.hpfs.IPersonFileIntegrateService;
import kd.hr.hom.common.enums.PositionTypeEnum;
import kd.hr.hom.formplugin.common.OnBrdHandleHelper;

public class OnbrdHandleMobileBillPlugin extends AbstractMobBillPlugIn {

    private static final String PANEL_DOWN = "panel_down";
    private static final String PANEL_UP = "panel_up";
    /**
     * Panel, label and vector controls of each group act as one toggle; clicking any of the three
     * has the same effect.
     */
    private static final List<String> CLICK_DOWN_LIST = Arrays.asList(PANEL_DOWN, "lbl_down", "vectorap_down");
    private static final List<String> CLICK_UP_LIST = Arrays.asList(PANEL_UP, "lbl_up", "vectorap_up");
    /**
     * The map is shared by all users and instances and keyed by user id, so the panel state
     * survives page reloads. The SoftReference may be cleared under memory pressure; a new map is
     * then kept in its place, and the states remembered before are lost.
     */
    private static SoftReference<Map<Long, String>> CACHE = new SoftReference<>(new ConcurrentHashMap<>());

    private static final String HIDDEN_FLEX = "hiddenflex";

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        this.addClickListeners(CLICK_DOWN_LIST.toArray(new String[0]));
        this.addClickListeners(CLICK_UP_LIST.toArray(new String[0]));
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        setHandleInfoDefaultValue(dataEntity);

        long currUserId = RequestContext.get().getCurrUserId();
        // A user with no stored state gets PANEL_UP stored, so the first bind shows the collapsed
        // layout.
        String cache = getCacheMap().get(currUserId);
        if (HRStringUtils.isEmpty(cache)) {
            getCacheMap().put(currUserId, PANEL_UP);
        }
        // 默认收起
        setFlexDownAndUp(this.getView(), getCacheMap().get(currUserId));
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        if (evt.getSource() instanceof Control) {
            Control control = (Control) evt.getSource();
            String key = control.getKey();
            // Two separate checks; since the lists share no key, each click matches at most one of
            // them.
            if (CLICK_DOWN_LIST.contains(key)) {
                setFlexDownAndUp(this.getView(), PANEL_DOWN);
            }
            if (CLICK_UP_LIST.contains(key)) {
                setFlexDownAndUp(this.getView(), PANEL_UP);
            }
        }
    }

    /**
     * PANEL_UP collapses: "hiddenflex" is hidden and only the expand control is shown; any other
     * key expands and shows only the collapse control. The key passed in is stored as the user's
     * state.
     */
    private void setFlexDownAndUp(IFormView view, String key) {
        if (PANEL_UP.equals(key)) {
            // 收缩时，折叠面板收起
            view.setVisible(false, HIDDEN_FLEX);
            view.setVisible(true, PANEL_DOWN);
            view.setVisible(false, PANEL_UP);
        } else {
            // 展开时，折叠面板展开
            view.setVisible(true, HIDDEN_FLEX);
            view.setVisible(false, PANEL_DOWN);
            view.setVisible(true, PANEL_UP);
        }
        long currUserId = RequestContext.get().getCurrUserId();
        getCacheMap().put(currUserId, key);
    }

    private void setHandleInfoDefaultValue(DynamicObject dataEntity) {
        String aPositionType = dataEntity.getString("apositiontype");
        // Three cases: the job type keeps only "ajob", the standard-position type keeps only
        // "stdposition", and any other value, null included, keeps only "aposition".
        if (HRStringUtils.equals(PositionTypeEnum.POSITIONTYPE_JOB.getValue(), aPositionType)) {
            // 不显示 岗位和标准岗位
            this.getView().setVisible(false, "aposition", "stdposition");
        } else if (PositionTypeEnum.POSITIONTYPE_STDPOSITION.getValue().equals(aPositionType)) {// 标准岗位
            // 不显示 岗位和职务
            this.getView().setVisible(false, "aposition", "ajob");
        } else {// 默认 岗位
            // 不显示 职务和 标准岗位
            this.getView().setVisible(false, "ajob", "stdposition");
        }

        // 设置用人主管
        OnBrdHandleHelper.setLeader(this.getView());
        // 入职管理员
        IPersonFileIntegrateService.getInstance().getResponsible(this.getView());

    }

    private Map<Long, String> getCacheMap() {
        // If the soft reference was cleared, a fresh empty map takes its place, so beforeBindData
        // falls back to collapsed.
        Map<Long, String> cacheMap = CACHE.get();
        if (cacheMap == null) {
            cacheMap = new ConcurrentHashMap<>();
            CACHE = new SoftReference<>(cacheMap);
        }
        return cacheMap;
    }

}
