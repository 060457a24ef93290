/*
 * Fills in the hiring manager on the onboarding handling page with the leader of the admin
 * organization chosen on the bill.
 */
package kd.hr.hom.formplugin.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 入职办理页面的公共方法
 */
public class OnBrdHandleHelper {

    /**
     * 组织负责人：行政组织 adminorg、负责人 leader
     */
    private static final HRBaseServiceHelper ORG_LEADER_HELPER = new HRBaseServiceHelper("haos_orgleader");

    /**
     * 用人主管：入职单行政组织的负责人，填入页面的 leader 字段
     */
    public static void setLeader(IFormView view) {
        DynamicObject adminOrg = (DynamicObject) view.getModel().getValue("aadminorg");
        // With no admin org chosen, the leader field keeps its current value and is not cleared.
        if (adminOrg == null) {
            return;
        }
        // Matches on the org's primary key. If no leader row is found, the field keeps its current
        // value.
        DynamicObject orgLeader = ORG_LEADER_HELPER.queryOne("leader", new QFilter("adminorg.id", "=", adminOrg.getPkValue()));
        if (orgLeader != null) {
            view.getModel().setValue("leader", orgLeader.get("leader"));
        }
    }
}
