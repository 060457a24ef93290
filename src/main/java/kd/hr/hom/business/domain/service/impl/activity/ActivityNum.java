package kd.hr.hom.business.domain.service.impl.activity;

import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import kd.hr.hom.common.enums.ActivityNumberEnum;
import kd.hr.hom.common.enums.ActivityStatusEnum;

/**
 * 协作活动的常量
 */
public class ActivityNum {

    /**
     * 协作处理（待办）页面的列表：全部、处理中、已驳回、已完成、已终止
     */
    public static final Set<String> HANDLE_PAGE = ImmutableSet.of("hom_activehandlealllist", "hom_activeinhandleinglist",
            "hom_activeinrejectlist", "hom_activehashandle", "hom_activehasstop");

    /**
     * 有专门处理页面的入职活动（信息采集、信息审核、报到预约、报到、入职邀请、资料验收），不在通用协作处理中列出
     */
    public static final List<Long> HANDLE_ID_LIST = ImmutableList.of(ActivityNumberEnum.INFOCOLLECTION.getId(),
            ActivityNumberEnum.INFOAUDIT.getId(), ActivityNumberEnum.APPOINTMENT.getId(),
            ActivityNumberEnum.CHECKININFO.getId(), ActivityNumberEnum.INDUCTIONINVITATION.getId(),
            ActivityNumberEnum.DATAACCEPTANCE.getId());

    /**
     * 任务状态在活动表头显示的状态样式序号：1 进行中（橙色），2 已完成（绿色），3 待分配、已终止（红色）
     */
    public static final Map<String, String> STATUS_NUMBER_MAP = ImmutableMap.<String, String>builder()
            .put(ActivityStatusEnum.TOASSIGN.getValue(), "3")
            .put(ActivityStatusEnum.PROCESSING.getValue(), "1")
            .put(ActivityStatusEnum.REJECTED.getValue(), "1")
            .put(ActivityStatusEnum.COMPLETED.getValue(), "2")
            .put(ActivityStatusEnum.TERMINATED.getValue(), "3")
            .build();
}
