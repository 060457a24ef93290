/*
 * Check-in page used when the onboarding site has no GPS data. On new data it hides the
 * no-location panel, writes the onboarding city's address into a label and shows a tip telling the
 * candidate to go to the site in person. A checkbox shows the no-location panel and hides its
 * counterpart, or the reverse. After the "come" operation the check-in is confirmed for the bill
 * from the "onbrdid" custom param through the mobile common service.
 */
package kd.hr.hom.formplugin.mobile.onbrd;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hom.business.application.mobile.IMobCommonAppService;

public class OutMapMobilePlugin extends AbstractMobFormPlugin {
    private final static Log LOGGER = LogFactory.getLog(OutMapMobilePlugin.class);
    private final static String COME = "come";
    private static final String LAP_LOC = "labelaploc";
    private static final String NO_LOC = "flexpanelapin2";
    private static final String NO_CHECKBOX_LOC = "flexpanelapin21";
    private static final String CHECKBOX = "checkboxfield";

    /**
     * Passed unchanged to doCheckinConfirm as its third argument.
     */
    private static final String ERROR_TYPE1 = "1";

    @Override
    public void afterCreateNewData(EventObject e)
    {
        super.afterCreateNewData(e);

        initView();

        this.getView().showTipNotification(ResManager.loadKDString("您的报到地点未配置GPS信息，请根据提示前往报到地点，完成自助报到。",
                "MapMobilePlugin_3",
                "hr-hom-formplugin"));

    }

    private void initView() {
        // Hidden at start; the checkbox brings it back in propertyChanged.
        this.getView().setVisible(Boolean.FALSE, new String[] { NO_LOC });

        // 线下办公地点
        DynamicObject onbrdtCity = IMobCommonAppService.getInstance().getOnbrdtCity(getOnbrdBillId());
        // With no city found the label keeps the text it was designed with.
        if(!Objects.isNull(onbrdtCity)){
            Label label = this.getView().getControl(LAP_LOC);
            label.setText(onbrdtCity.getString("address"));
        }

    }

    public void propertyChanged(PropertyChangedArgs e)
    {
        String propertyName = e.getProperty().getName();
        if (CHECKBOX.equals(propertyName)) {
            // Reads the first change-set entry: true shows "flexpanelapin2" and hides
            // "flexpanelapin21", false does the reverse.
            Boolean checked = (Boolean) e.getChangeSet()[0].getNewValue();
            this.getView().setVisible(checked, new String[] { NO_LOC });
            this.getView().setVisible(checked?false:true, new String[] { NO_CHECKBOX_LOC });
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args)
    {
        super.afterDoOperation(args);

        String key = args.getOperateKey();
        // Only "come" acts; any other operation key falls through with no effect.
        switch (key) {
            case COME:
                comeWithType();
                break;
            default:
                break;
        }

    }

    /**
     * 已到公司报到
     */
    private void comeWithType() {
        Long onbrdBillId = getOnbrdBillId();

        LOGGER.info("comeWithType_onbrdBillId:{}", onbrdBillId);

        // 确认报到
        IMobCommonAppService.getInstance().doCheckinConfirm(this.getView(), onbrdBillId, ERROR_TYPE1);
    }

    private Long getOnbrdBillId()
    {
        // The param is returned as it is, so the "onbrdid" custom param must already be a Long.
        // Other plugins parse it through HRJSONUtils instead.
        return this.getView().getFormShowParameter().getCustomParam("onbrdid");
    }

}
