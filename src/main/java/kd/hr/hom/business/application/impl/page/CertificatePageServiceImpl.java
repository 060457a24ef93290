/*
 * Builds the certificate panel by opening one embedded card form per candidate certificate. Each
 * card goes into its own generated sub-panel, and the sub-panels are collected into the outer
 * panel, whose metadata is then pushed to the view. Card data travels as text custom parameters,
 * which setValueWithParamsMap turns back into model values when the card loads.
 */
package kd.hr.hom.business.application.impl.page;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.hr.hom.business.application.hcf.IHomToHcfAppService;
import kd.hr.hom.business.application.page.StyleAdapter;

/**
 * 证件信息页面（hom_cancreshow）：候选人的每个证件一张卡片（hom_cancrecard）
 */
public class CertificatePageServiceImpl {

    /** 证件卡片 */
    private static final String FORM_CANCRE_SHOW = "hom_cancrecard";

    /** 证件卡片的面板前缀 */
    private static final String KEY_CRE_PANEL = "crePanel";

    /** 主证件 */
    private static final String KEY_ISMAJORA = "ismajora";

    /** 证件类型 */
    private static final String KEY_CREDENTIALSTYPE = "credentialstype";

    /** 证件号码 */
    private static final String KEY_NUMBER = "number";

    /**
     * 在面板中按候选人的证件生成卡片：主证件在前，其余按创建时间
     */
    public void generateCreCardsView(IFormView view, String panelKey, Long candidateId, Long billId) {
        // Sorting on not-major puts the major certificate first, since false sorts before true;
        // the rest follow by ascending createtime, with a null createtime last. For example, A
        // (not major, earlier), B (major) and C (not major, no time) give B, A, C.
        List<DynamicObject> certificates = IHomToHcfAppService.getInstance().getHisMultiRowEntity(candidateId, "hcf_cancre")
                .stream().sorted(Comparator.comparing((DynamicObject dyo) -> !dyo.getBoolean(KEY_ISMAJORA))
                        .thenComparing(dyo -> dyo.getDate("createtime"), Comparator.nullsLast(Comparator.naturalOrder())))
                .collect(Collectors.toList());
        // The outer panel keeps its size and wraps, so cards flow onto new rows.
        FlexPanelAp allPanel = new PanelApAdatper(panelKey) {
            @Override
            public void setStyle() {
                panelAp.setGrow(0);
                panelAp.setShrink(0);
                panelAp.setWrap(true);
            }
        }.getPanelAp();
        // The index gives each card a distinct sub-panel key: crePanel0, crePanel1 and so on.
        for (int i = 0; i < certificates.size(); i++) {
            DynamicObject certificate = certificates.get(i);
            // Cards neither grow nor shrink, so all of them keep the same size inside the wrapping
            // panel.
            StyleAdapter cardAdapter = new PanelApAdatper(KEY_CRE_PANEL + i) {
                @Override
                public void setStyle() {
                    panelAp.setGrow(0);
                    panelAp.setShrink(0);
                }
            };
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId(FORM_CANCRE_SHOW);
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.getOpenStyle().setShowType(ShowType.InContainer);
            // The target key matches the sub-panel created for the same index, so each card opens
            // in its own slot.
            showParameter.getOpenStyle().setTargetKey(KEY_CRE_PANEL + i);
            showParameter.setCustomParams(getCardParams(certificate, candidateId, billId));
            view.showForm(showParameter);
            allPanel.getItems().add(cardAdapter.getPanelAp());
        }
        // The sub-panels exist only in this metadata, which is sent to the view as the control for
        // the outer panel key.
        view.updateControlMetadata(allPanel.getKey(), allPanel.createControl());
    }

    /**
     * 按卡片参数给卡片赋值：证件类型、证件号码、是否主证件
     */
    public void setValueWithParamsMap(IFormView view, Map<String, Object> params) {
        Object credentialsTypeId = params.get(KEY_CREDENTIALSTYPE);
        // The type id arrives as text and is parsed back to Long; a missing id clears the field.
        view.getModel().setValue(KEY_CREDENTIALSTYPE, credentialsTypeId == null ? null : Long.valueOf(credentialsTypeId.toString()));
        view.getModel().setValue(KEY_NUMBER, params.get(KEY_NUMBER));
        // The flag arrives as "true" or "false"; a missing value becomes the text "null" and so
        // false.
        view.getModel().setValue(KEY_ISMAJORA, Boolean.valueOf(String.valueOf(params.get(KEY_ISMAJORA))));
    }

    /**
     * 卡片参数：各 id 以文本传递
     */
    private Map<String, Object> getCardParams(DynamicObject certificate, Long candidateId, Long billId) {
        // The map holds six entries and is sized 8.
        Map<String, Object> params = new HashMap<>(8);
        params.put("id", certificate.getString("id"));
        params.put("candidate", candidateId == null ? null : candidateId.toString());
        params.put("onbrdid", billId == null ? null : billId.toString());
        DynamicObject credentialsType = certificate.getDynamicObject(KEY_CREDENTIALSTYPE);
        params.put(KEY_CREDENTIALSTYPE, credentialsType == null ? null : credentialsType.getString("id"));
        params.put(KEY_NUMBER, certificate.getString(KEY_NUMBER));
        // The flag is sent as text and parsed back in setValueWithParamsMap.
        params.put(KEY_ISMAJORA, String.valueOf(certificate.getBoolean(KEY_ISMAJORA)));
        return params;
    }
}
