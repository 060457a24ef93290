/*
 * Loads and saves one candidate's single-row record of the entity named by the "obj" custom
 * parameter, together with its attachments. When new data is created, initData reads the
 * candidate's existing record and copies it into the form, including its id. After a "save"
 * operation the form data is copied into a fresh object of that entity and sent through
 * saveHisSingleRowEntity, keyed by candidate id. Attachments are saved only when that save reports
 * success. A failure is shown as an error notification on the parent view.
 */
package kd.hr.hom.formplugin.web.personmange.personinfo.ext;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.hcf.IHomToHcfAppService;
import kd.hr.hom.business.domain.repository.common.HomCommonRepository;
import kd.hr.hom.formplugin.web.base.HcfDataBaseExtAttachmentPlugin;

public class OnBrdSingleRowExtEditPlugin extends HcfDataBaseExtAttachmentPlugin {

	private static final Log LOGGER = LogFactory.getLog(OnBrdSingleRowExtEditPlugin.class);

	@Override
	public void afterCreateNewData(EventObject evt) {
		// The parent's new-data setup runs first, so initData's copied values and id overwrite
		// whatever defaults it sets.
		super.afterCreateNewData(evt);
		initData();
	}


	@Override
	protected Long getDataId() {
		// This returns the id that initData copied from the loaded record, or the id generated on
		// the first save.
		return this.getModel().getDataEntity().getLong("id");
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		String operateKey = afterDoOperationEventArgs.getOperateKey();
		// Only the save operation writes to the target entity; other operations only get the
		// parent class handling.
		if (HRStringUtils.equals(operateKey, "save")) {
			IHomToHcfAppService homToHcfService = IHomToHcfAppService.getInstance();
			Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
			Long candidateId = HRJSONUtils.getLongValOfCustomParam(customParams.get("candidateid"));
			// 底座实体编码
			String hcfEntityNumber = (String) customParams.get("obj");
			DynamicObject hcfEntityObj = homToHcfService.getSingleRowEntity(candidateId, hcfEntityNumber);
			DynamicObject hcfEntityObjNew = HomCommonRepository.createEmptyDynamicObject(hcfEntityNumber);
			// All fields of the form's data entity are copied onto the empty object, so the object
			// sent to the service carries the form as edited.
			HRDynamicObjectUtils.copy(this.getModel().getDataEntity(), hcfEntityObjNew);
			// 数据库id
			Long id = this.getModel().getDataEntity().getLong("id");
			if (id == 0 || id == null){
				// 无id时预先生成
				id = ORM.create().genLongId(hcfEntityNumber);
				// Kept on the form, so a later save of the same form stores against this record.
				this.getModel().getDataEntity().set("id", id);
			}
			// When the candidate already has a record, the new object takes that record's boid and
			// no id is set on it. Otherwise it takes the form's id, which may have just been
			// generated.
			if (hcfEntityObj != null) {
				hcfEntityObjNew.set("boid", hcfEntityObj.getLong("boid"));
			} else {
				hcfEntityObjNew.set("id", id);
			}
			// The map holds one entry, the candidate id mapped to the object to save.
			Map<Long, DynamicObject> entities = new HashMap<>(2);
			entities.put(candidateId, hcfEntityObjNew);
			Map<String, Object> result = homToHcfService.saveHisSingleRowEntity(entities, hcfEntityNumber);
			LOGGER.info("saveHisSingleRowEntity result={}", result);
			// On failure the method returns before saveAttachment, so attachments are written only
			// after a successful entity save.
			if (!(Boolean) result.get("success")) {
				this.getView().getParentView().showErrorNotification(result.get("message").toString());
				LOGGER.error("Person Base Info Save Fail, ", result.get("message").toString());
				return;
			}
			// 保存附件
			saveAttachment(id, hcfEntityNumber);
				}
			}

	private void initData() {
		LOGGER.info("===OnBrdSingleRowExtEditPlugin initData===");
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		String entityNumber = (String) customParams.get("obj");
		this.getView().getModel().setValue("obj", entityNumber);
		Long candidateId = HRJSONUtils.getLongValOfCustomParam(customParams.get("candidateid"));
		this.getView().getModel().setValue("candidate", candidateId);
		IHomToHcfAppService homToHcfService = IHomToHcfAppService.getInstance();
		// The lookup runs only when a candidate id is present and "obj" was passed. Otherwise the
		// form stays blank apart from the two values set above.
		if (!HRObjectUtils.isEmpty(candidateId) && customParams.containsKey("obj")) {
			DynamicObject hcfInfo = homToHcfService.getSingleRowEntity(candidateId, entityNumber);
			if (hcfInfo == null) {
				return;
			}
			DynamicObject dataEntity = this.getModel().getDataEntity();
			HRDynamicObjectUtils.copy(hcfInfo, dataEntity);
			// The id is set explicitly after the copy so that the form keeps the loaded record's
			// id. getDataId and the later save both read it.
			dataEntity.set("id", hcfInfo.getLong("id"));
			loadAttachments(hcfInfo.getLong("id"));
		}
	}
}
