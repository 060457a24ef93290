/*
 * Builds the open parameters for the modal dialog hom_collectfaildialog and passes the collect id
 * as a custom parameter. It registers a close callback with action id approvefail on the plugin
 * class named in APPROVING_PLUGIN. The params argument is not read, so null is accepted.
 */
package kd.hr.hom.business.domain.service.impl.ssc;

import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.hr.hom.business.domain.service.ssc.IBuildShowFormStrategyService;

/**
 * 资料审核不通过弹窗：填写不通过原因（remark），关闭时由审批页面插件按 approvefail 处理
 */
public class BuildApproveFailFormStrategy implements IBuildShowFormStrategyService {

    private static final String APPROVING_PLUGIN = "kd.hr.hom.formplugin.web.activity.CollectApprovingPlugin";

    @Override
    public FormShowParameter buildFormShowParameter(long collectId, Map<String, Object> params) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("hom_collectfaildialog");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParam("collectId", collectId);
        // The callback plugin is named by a string, so renaming that class is not caught at
        // compile time and the callback would no longer resolve.
        formShowParameter.setCloseCallBack(new CloseCallBack(APPROVING_PLUGIN, "approvefail"));
        return formShowParameter;
    }
}
