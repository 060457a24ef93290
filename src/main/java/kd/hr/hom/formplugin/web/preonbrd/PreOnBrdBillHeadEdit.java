/*
 * Fills the header labels of the pre-onboarding bill form after its data is bound: the bill
 * number, the formatted creation date, the creator's name and, when the bill has one, the status
 * shown by its display name. The status label is hidden first and made visible only when
 * billstatus is not empty, so a bill without a status shows no status label.
 */
package kd.hr.hom.formplugin.web.preonbrd;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hom.common.enums.PreOnBrdBillStatusEnum;
import kd.hr.hom.common.util.HOMObjectUtils;
import kd.hr.hom.common.util.PreOnBrdCommonUtil;

/**
 * @Description 入职申请单头部
 */
public class PreOnBrdBillHeadEdit extends HRCoreBaseBillEdit {

    public static final String LABEL_LBLBILLNO = "lblbillno";
    public static final String LABEL_LBLCREATETIME = "lblcreatetime";
    public static final String LABEL_LBLCREATOR = "lblcreator";
    public static final String LBLBILLSTATUS = "lblbillstatus";

    @Override
    public void afterBindData(EventObject arg) {
        super.afterBindData(arg);
        // Hidden before setBillHead runs, so the label stays hidden unless the bill carries a
        // status.
        getView().setVisible(Boolean.FALSE, LBLBILLSTATUS);
        setBillHead();
    }

    /**
     * <h3>设置单头</h3>
     */
    private void setBillHead() {
        DynamicObject dataEntity = this.getModel().getDataEntity();

        IFormView view = this.getView();
        //单据编号
        String billNo = dataEntity.getString("billno");
        //创建日期
        Date createTime = dataEntity.getDate("createtime");
        // A null creation date gives a null label text instead of a format call on a missing date.
        String fillInTime = (createTime == null) ? null :
                HRInteDateTimeUtil.formatDate("hom_preonbrdbasebill", "createtime", createTime);
        //创建人
        DynamicObject creator = dataEntity.getDynamicObject("creator");
        // Stays empty when the bill has no creator, so the creator label is cleared rather than
        // left unset.
        String creatorName = "";
        if (null != creator) {
            creatorName = creator.getString("name");
        }
        PreOnBrdCommonUtil.setLblText(view, LABEL_LBLBILLNO, billNo);
        PreOnBrdCommonUtil.setLblText(view, LABEL_LBLCREATETIME, fillInTime);
        PreOnBrdCommonUtil.setLblText(view, LABEL_LBLCREATOR, creatorName);

        String billStatus = dataEntity.getString("billstatus");
        if(HOMObjectUtils.isNotEmpty(billStatus)){
            view.setVisible(Boolean.TRUE,LBLBILLSTATUS);
            // The stored status code is turned into its display name by PreOnBrdBillStatusEnum
            // before it is shown.
            PreOnBrdCommonUtil.setLblText(view, LBLBILLSTATUS, PreOnBrdBillStatusEnum.getName(billStatus));
        }
    }
}
