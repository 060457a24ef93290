/*
 * Fills custom print data for an onboarding bill. It loads the bill by the print data source's
 * primary key, reads the candidate's address history, then builds one row whose content depends on
 * which data source is being loaded: home and communication addresses for the address source, or a
 * single position name for the bill source. Each call that passes the key check appends exactly
 * one row, which stays empty when the data source name matches neither case, the bill is missing
 * or no address rows qualify.
 */
package kd.hr.hom.formplugin.web.personmange;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.CustomDataSource;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.plugin.AbstractPrintPlugin;
import kd.bos.print.core.plugin.event.CustomDataLoadEvent;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.hcf.IHomToHcfAppService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.constant.HcfCandidateConstants;
import kd.hr.hom.common.enums.PositionTypeEnum;

public class OnbrdBodyPrintInfoPlugin extends AbstractPrintPlugin {

	private static final Log LOGGER = LogFactory.getLog(OnbrdBodyPrintInfoPlugin.class);

	/**
	 * The three address and position keys name fields in the printed row, while hcf_address and
	 * hom_onbrd are compared with the data source name to choose what to fill.
	 */
	private static final String HCF_HOMEADDRESS = "hcf_homeaddress";
	private static final String HCF_ADDRESS = "hcf_address";
	private static final String HCF_TELLADDRESS = "hcf_telladdress";
	private static final String HOM_ONBRD = "hom_onbrd";
	private static final String HOM_POSITION = "hom_position";

	@Override
	public void loadCustomData(CustomDataLoadEvent evt) {
		super.loadCustomData(evt);

		// 待返回字段
		String selProp = new StringBuilder().append("id").append(",")
				.append("name").append(",").append("candidate")
				.append(",").append("apositiontype").append(",")
				.append("aposition").append(",")
				.append("stdposition").append(",").append("ajob")
				.toString();

		// A missing primary key stops printing with a business error, so the bill is never looked
		// up with an empty key.
		if (HRObjectUtils.isEmpty(evt.getDataSource().getPkId())) {
			throw new KDBizException(ResManager.loadKDString("您要读取的入职办理单数据在系统中不存在，可能已经被删除。",
					"HomOnbrdDataBaseEdit_6", "hr-hom-formplugin", new Object[0]));
		}
		// The cast assumes the key is a Long; a key of any other type fails here with a
		// ClassCastException.
		Long pkId = (Long) evt.getDataSource().getPkId();

		// 获取单据对象
		DynamicObject onbrdDyObj = IOnbrdBillDomainService.getInstance().findOnbrdBillById(selProp, pkId);

		// 查询候选人地址信息
		// Address history rows are read for this bill's candidate, whichever data source is being
		// printed; a missing bill prints empty.
		DynamicObjectCollection hcfAddressList = null;
		if (!HRObjectUtils.isEmpty(onbrdDyObj)) {
			// The dotted path works because candidate is one of the fields requested in selProp.
			Long candidateId = onbrdDyObj.getLong("candidate.id");
			hcfAddressList = IHomToHcfAppService.getInstance().getHisMultiRowEntity(candidateId,
					"hcf_canaddress");
		}

		CustomDataSource customDataSource = evt.getDataSource();
		List<DataRowSet> customDataRows = evt.getCustomDataRows();

		// 自定义数据行
		DataRowSet dataRowSet = new DataRowSet();

		// Both address fields go into the same row. If several history rows share an address type,
		// each later row's put overwrites the earlier value under that key.
		if (HCF_ADDRESS.equals(customDataSource.getDsName()) && !CollectionUtils.isEmpty(hcfAddressList)) {
			for (DynamicObject dynamicObject : hcfAddressList) {
				LOGGER.info("===ContactInfoPlugin dynamicObject==={}", dynamicObject.toString());
				DynamicObject addressType = dynamicObject.getDynamicObject("addresstype");
				// Rows without an address type cannot be classified and add nothing.
				if (Objects.isNull(addressType)) {
					continue;
				}
				Long addressTypeId = addressType.getLong("id");

				// 户籍地址
				if (addressTypeId.equals(HcfCandidateConstants.ADDRESSTYPE_CN_HUKOUID)) {
					// Household registration addresses are read but never produce a field.
					continue;
				}
				// 家庭地址
				else if (addressTypeId.equals(HcfCandidateConstants.ADDRESSTYPE_CN_PERSONID)) {
					dataRowSet.put(HCF_HOMEADDRESS, new TextField(dynamicObject.getString("addressinfo")));
				}
				// 通信地址
				else if (addressTypeId.equals(HcfCandidateConstants.ADDRESSTYPE_CN_COMMUID)) {
					dataRowSet.put(HCF_TELLADDRESS, new TextField(dynamicObject.getString("addressinfo")));
				}
			}
		}

		// 自定义职位
		if (HOM_ONBRD.equals(customDataSource.getDsName())) {
			// When the bill is missing, the position field is left out and the row stays empty.
			if (!HRObjectUtils.isEmpty(onbrdDyObj)) {
				String apositiontype = onbrdDyObj.getString("apositiontype");
				// 行政职位
				if (HRStringUtils.equals(PositionTypeEnum.POSITIONTYPE_POSITION.getValue(), apositiontype)) {
					dataRowSet.put(HOM_POSITION, new TextField(onbrdDyObj.getString("aposition" + ".name")));
				}
				// 标准职位
				else if (PositionTypeEnum.POSITIONTYPE_STDPOSITION.getValue().equals(apositiontype)) {
					dataRowSet.put(HOM_POSITION, new TextField(onbrdDyObj.getString("stdposition" + ".name")));
				}
				// 岗位
				else {
					// Any other position type value, including null or empty, falls back to the
					// job name.
					dataRowSet.put(HOM_POSITION, new TextField(onbrdDyObj.getString("ajob" + ".name")));
				}
			}
		}
		// The row is added even when nothing was put into it, so every custom load yields one row.
		customDataRows.add(dataRowSet);
	}
}
