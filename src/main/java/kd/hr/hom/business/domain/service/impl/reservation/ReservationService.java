/*
 * Confirms or cancels onboarding appointments in batch. Each method loads the listed hom_onbrdinfo
 * bills with the shared field list, changes fields in memory and saves the whole array in one
 * update call. Confirm copies the appointment date and city into the bill's effective date and
 * city. Cancel clears the appointment fields but leaves the effective date and city as they are.
 */
package kd.hr.hom.business.domain.service.impl.reservation;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.common.enums.PreEnrollStatusEnum;

/**
 * 入职预约：HR 确认预约、取消预约
 */
public class ReservationService {

    private static final HRBaseServiceHelper ONBRD_HELPER = new HRBaseServiceHelper("hom_onbrdinfo");

    /**
     * Both methods query with this list, so it must include every field they read or set.
     */
    private static final String RESERVATION_PROPS = "id,preenrollstatus,preeneffectdate,preenonbrdtcity,effectdate,onbrdtcity";

    /**
     * 确认预约：预约状态改为已预约，预约的入职日期和入职地点成为入职单的入职日期和入职地点
     */
    public static void reservationConfirm(List<Long> onbrdIds) {
        // Ids with no matching bill are simply absent from the result; an empty id list yields no
        // bills, and the update then has nothing to save.
        DynamicObject[] bills = ONBRD_HELPER.query(RESERVATION_PROPS, new QFilter[]{new QFilter("id", "in", onbrdIds)});
        for (DynamicObject bill : bills) {
            bill.set("preenrollstatus", PreEnrollStatusEnum.HAS_RESERVATION.getValue());
            bill.set("effectdate", bill.get("preeneffectdate"));
            bill.set("onbrdtcity", bill.get("preenonbrdtcity"));
        }
        ONBRD_HELPER.update(bills);
    }

    /**
     * 取消预约：预约状态改回待预约，清空预约入职日期和入职地点
     */
    public static void reservationCancel(List<Long> onbrdIds) {
        DynamicObject[] bills = ONBRD_HELPER.query(RESERVATION_PROPS, new QFilter[]{new QFilter("id", "in", onbrdIds)});
        for (DynamicObject bill : bills) {
            bill.set("preenrollstatus", PreEnrollStatusEnum.WAIT_RESERVATION.getValue());
            bill.set("preeneffectdate", null);
            bill.set("preenonbrdtcity", null);
        }
        ONBRD_HELPER.update(bills);
    }
}
