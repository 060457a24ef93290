/*
 * Backs the withdrawal of an onboarding confirmation. validStatusAndProcessBill wraps the bill in
 * a DataDiv and adds blocking errors or a confirmation tip based on its enroll and sync status.
 * When the person has already been synced, it also stores the employee id from the change record.
 * callRpcService then reads a depempInfo context param from the same DataDiv and updates that
 * record's business status.
 */
package kd.hr.hom.business.application.impl.onbrd;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.application.onbrd.IRepealOnbrdConfirmService;
import kd.hr.hom.common.entity.DataDiv;
import kd.hr.hom.common.enums.OnbrdStatusEnum;
import kd.hr.hom.common.enums.SynchStatusEnum;

public class RepealOnbrdConfirmServiceImpl implements IRepealOnbrdConfirmService {

    private static final Log LOGGER = LogFactory.getLog(RepealOnbrdConfirmServiceImpl.class);

    /** 人事档案中入职单的变动记录 */
    private static final HRBaseServiceHelper CHG_RECORD_HELPER = new HRBaseServiceHelper("hpfs_chgrecord");

    private static final HRBaseServiceHelper DEPEMP_HELPER = new HRBaseServiceHelper("hrpi_depemp");

    @Override
    public DataDiv<DynamicObject> validStatusAndProcessBill(DynamicObject onbrdBill) {
        // The DataDiv carries the bill together with any messages and context params that later
        // steps read.
        DataDiv<DynamicObject> dataDiv = new DataDiv<>(onbrdBill);
        String billNo = onbrdBill.getString("billno");
        String synchStatus = onbrdBill.getString("synchstatus");
        // The checks run in order and at most one applies: not onboarded, then sync in progress,
        // then sync done.
        if (!OnbrdStatusEnum.HAS_ONBRD.toString().equals(onbrdBill.getString("enrollstatus"))) {
            dataDiv.addErrMsg(String.format(ResManager.loadKDString("单据%s不是已入职状态，不能撤回。",
                    "RepealOnbrdConfirmService_0", "hr-hom-business"), billNo));
        } else if (SynchStatusEnum.SYNCH_DOING.getValue().equals(synchStatus)) {
            dataDiv.addErrMsg(String.format(ResManager.loadKDString("单据%s的人员信息正在同步至人事档案，请稍后重试。",
                    "RepealOnbrdConfirmService_1", "hr-hom-business"), billNo));
        } else if (SynchStatusEnum.SYNCH_SUCCESS.getValue().equals(synchStatus)) {
            // A synced bill is not blocked; a tip asks the user to confirm, because the personnel
            // file data will be rolled back.
            dataDiv.addTipMsg(String.format(ResManager.loadKDString("单据%s的人员信息已同步至人事档案，撤回将回滚人事档案数据，是否继续？",
                    "RepealOnbrdConfirmService_2", "hr-hom-business"), billNo));
            // The change record is found by bill id and gives the employee created by the sync.
            DynamicObject chgRecord = CHG_RECORD_HELPER.queryOne("billid,employee",
                    new QFilter("billid", "=", onbrdBill.getLong("id")));
            // An employee id of 0 means none was set, so no employeeId param is added.
            if (chgRecord != null && chgRecord.getLong("employee") != 0L) {
                dataDiv.addContextParam("employeeId", chgRecord.getLong("employee"));
            }
        }
        return dataDiv;
    }

    @Override
    public void callRpcService(DataDiv<DynamicObject> dataDiv) {
        // depempInfo is read from the DataDiv; when it is absent, nothing is updated.
        DynamicObject depemp = (DynamicObject) dataDiv.getContextParam("depempInfo");
        if (depemp == null) {
            return;
        }
        depemp.set("businessstatus", "0");
        DEPEMP_HELPER.update(new DynamicObject[]{depemp});
        // The log records the id of the updated record.
        LOGGER.info("RepealOnbrdConfirmService.callRpcService end depemp:{}", depemp.getLong("id"));
    }
}
