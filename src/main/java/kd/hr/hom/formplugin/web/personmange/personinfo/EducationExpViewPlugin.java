/*
 * Shows a candidate's education history as a read-only list of embedded sub-forms, plus an add
 * button that opens a modal editor. Before binding it hides the add button when the onboarding
 * bill (custom param "id") is already enrolled, then loads the candidate's "hcf_caneduexp" rows;
 * with none it loads an empty-page view instead. Otherwise the rows are sorted newest first, and
 * each gets its own column panel holding a "hom_educationexp_show" form fed with display-ready
 * custom params. The parent panel's metadata is replaced once, after all children are added. A
 * successful btn_add operation opens "hom_educationexp_edit" in add mode and tells it whether a
 * highest-degree record already exists.
 */
package kd.hr.hom.formplugin.web.personmange.personinfo;

import com.google.common.collect.Maps;

import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hom.business.application.hcf.IHomToHcfAppService;
import kd.hr.hom.business.application.impl.page.OnbrdNullPageServiceImpl;
import kd.hr.hom.business.application.impl.page.PanelApAdatper;
import kd.hr.hom.business.application.page.StyleAdapter;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.formplugin.web.base.HcfDataBaseEdit;

public class EducationExpViewPlugin extends HcfDataBaseEdit {

	private static final String BTN_ADD = "btn_add";
	private static final String KEY_FLEXPANELAP1 = "flexpanelap1";
	/**
	 * 空页
	 */
	private static final String KEY_ONBRDNULLPAGE = "onbrdnullpage";

	@Override
	public void beforeBindData(EventObject eventObject) {
		super.beforeBindData(eventObject);

		// The onboarding bill id comes from the opening form's custom params and decides button
		// visibility before the list is built.
		Long onbrdBillId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("id"));

		// 已入职，隐藏新增
		generateViewForEnrollStatus(onbrdBillId, getView(), BTN_ADD);

		refreshEntryEntity();
	}

	private void refreshEntryEntity() {
		// 获取候选人id
		Long candidateId = HRJSONUtils
				.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("candidateid"));
		// Records are fetched fresh on each bind; a null or empty result takes the empty-page
		// branch.
		DynamicObjectCollection eduInfos = IHomToHcfAppService.getInstance().getHisMultiRowEntity(candidateId,
				"hcf_caneduexp");
		if (CollectionUtils.isEmpty(eduInfos)) {
			// 设置空白页
			new OnbrdNullPageServiceImpl().loadOnbrdNullPage(getView());
			return;
		}
		// Reached only with at least one record, so the list container is shown and the empty-page
		// placeholder hidden.
		getView().setVisible(Boolean.TRUE, KEY_FLEXPANELAP1);
		getView().setVisible(Boolean.FALSE, KEY_ONBRDNULLPAGE);
		showUpEduView(eduInfos, candidateId);
	}

	private void showUpEduView(DynamicObjectCollection eduCollection, Long candidateId) {
		// Sorts by admission date descending, with missing admission dates last; ties fall back to
		// graduation date descending, but only when both graduation dates exist, else the pair
		// counts as equal. Example: A admitted later than B, C with none gives A, B, C.
		List<DynamicObject> eduInfos = eduCollection.stream()
				.sorted(new Comparator<DynamicObject>() {
					@Override
					public int compare(DynamicObject o1, DynamicObject o2) {
						int compare = 1;
						Date admissiondate1 = o1.getDate("admissiondate");
						Date admissiondate2 = o2.getDate("admissiondate");
						// 无入学时间的排在最后，都没有时按毕业时间
						if (admissiondate1 == null || admissiondate2 == null) {
							if (admissiondate1 == admissiondate2) {
								return compareGradution(o1, o2, 0);
							}
							// With exactly one date missing, the missing side goes after: a null
							// o1 returns 1 and a null o2 returns -1.
							return admissiondate1 == null ? compare : -compare;
						}
						// Reversing the operands gives the descending order.
						compare = admissiondate2.compareTo(admissiondate1); // 入学时间降序
						if (compare == 0) {
							return compareGradution(o1, o2, compare);
						}
						return compare;
					}

					// Both callers pass 0, so the graduation dates are always compared here.
					private int compareGradution(DynamicObject o1, DynamicObject o2, int compare) {
						if (compare == 0) {
							Date gradutiondate1 = o1.getDate("gradutiondate");
							Date gradutiondate2 = o2.getDate("gradutiondate");
							if (gradutiondate1 == null || gradutiondate2 == null) {
								return compare;
							}
							return gradutiondate2.compareTo(gradutiondate1); // 毕业时间降序
						}
						return compare;
					}
				}).collect(Collectors.toList());
		// 创建父容器
		FlexPanelAp allEduPanel = generateEduPanel(KEY_FLEXPANELAP1);
		for (int i = 0; i < eduInfos.size(); i++) {
			DynamicObject eduInfo = eduInfos.get(i);
			// 每条记录生成不同panel
			StyleAdapter eduPanelStyleAdapter = new PanelApAdatper("eduPanel" + i) {
				@Override
				public void setStyle() {
					panelAp.setGrow(0);
					panelAp.setShrink(0);
					panelAp.setDirection("column");
				}
			};
			// Read from the same custom param on every pass, so each sub-form gets the same
			// onboarding id.
			Long onbrdId = HRJSONUtils
					.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("id"));

			FormShowParameter formShowParameter = new FormShowParameter();
			formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
			formShowParameter.getOpenStyle().setTargetKey("eduPanel" + i);
			formShowParameter.setStatus(OperationStatus.VIEW);
			formShowParameter.setFormId("hom_educationexp_show");
			formShowParameter.setCustomParams(getParamsMapForShowEdu(eduInfo));
			// 判断是否是最后一个条
			if (i == eduInfos.size() - 1) {
				formShowParameter.setCustomParam("index", i + "last");
			} else {
				formShowParameter.setCustomParam("index", i + "");
			}
			// 候选人id
			formShowParameter.setCustomParam("candidateid", candidateId);
			// 入职单id
			formShowParameter.setCustomParam("onbrdid", onbrdId);
			// The record's own id lets the sub-form know which education row it shows.
			formShowParameter.setCustomParam("id", eduInfo.get("id"));
			// 显示
			getView().showForm(formShowParameter);
			// 放进父容器
			allEduPanel.getItems().add(eduPanelStyleAdapter.getPanelAp());
		}
		// Pushing the rebuilt container after the loop makes the new child panels exist in the
		// client view, so the forms targeting them have a place to render.
		getView().updateControlMetadata(allEduPanel.getKey(), allEduPanel.createControl());
	}

	/**
	 * 给二级页面的自定义参数赋值
	 * 
	 * @param eduInfo
	 * @return
	 */
	private Map<String, Object> getParamsMapForShowEdu(DynamicObject eduInfo) {
		// Turns each listed field into a display string: empty values become "", dates use the
		// edit form's format for that field, referenced objects give their name, and anything else
		// uses toString.
		String arr[] = ("admissiondate,gradutiondate,graduateschool,collegecountry,educationid,degreeid,faculty,major,isfulltime,ishighestdegree,isoverseasexp")
				.split(",");
		// Sized for the listed fields; the extra id and number keys may make the map grow.
		Map<String, Object> customParamsmap = Maps.newHashMapWithExpectedSize(arr.length);
		for (String str : arr) {
			String resStr = "";
			Object obj = eduInfo.get(str);
			if (HRObjectUtils.isEmpty(obj)) {
				customParamsmap.put(str, resStr);
				continue;
			}
			if (obj instanceof Date) {
				resStr = HRInteDateTimeUtil.formatDate("hom_educationexp_edit", str, (Date) obj);
			} else if (obj instanceof DynamicObject) {
				// Graduate school also passes its id and number under separate keys, since its own
				// key holds only the display name.
				if ("graduateschool".equals(str)) {
					Long id = ((DynamicObject) obj).getLong("id");
					customParamsmap.put("graduateschoolid", id);
					customParamsmap.put("graduateschool.number", ((DynamicObject) obj).getString("number"));
				}
				if ("educationid".equals(str)) {
					customParamsmap.put("educationid.number", ((DynamicObject) obj).getString("number"));
				}
				resStr = ((DynamicObject) obj).getString("name");
			} else {
				resStr = obj.toString();
			}
			customParamsmap.put(str, resStr);
		}
		// Added raw after the loop, without the empty or date handling above.
		customParamsmap.put("schoolrecord", eduInfo.getString("schoolrecord"));
		return customParamsmap;
	}

	/**
	 * 创建父容器panel
	 * 
	 * @param panelKey
	 * @return panelAp
	 */
	private FlexPanelAp generateEduPanel(String panelKey) {
		// The parent panel gets the same no-grow, no-shrink column style as each record panel.
		StyleAdapter mainPanelApt = new PanelApAdatper(panelKey) {
			@Override
			public void setStyle() {
				panelAp.setGrow(0);
				panelAp.setShrink(0);
				panelAp.setDirection("column");
			}
		};
		return mainPanelApt.getPanelAp();
	}


	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);

		// Follow-up runs only when there is a result and it reports success.
		if (HRObjectUtils.isEmpty(args.getOperationResult()) || !args.getOperationResult().isSuccess()) {
			return;
		}

		FormOperate operate = (FormOperate) args.getSource();

		if (BTN_ADD.equals(operate.getOperateKey())) {
			addEduView();// 执行添加教育经历的后续操作
		}
	}

	/**
	 * Hides the given controls when the onboarding bill is enrolled and returns whether it was.
	 */
	private boolean generateViewForEnrollStatus(Long onbrdId, IFormView view, String... btnStrs) {
		// 判断入职状态
		boolean isEnroll = IOnbrdBillDomainService.getInstance().isEnrolled(onbrdId);
		// 已入职，隐藏按钮
		if (isEnroll) {
			view.setVisible(Boolean.FALSE, btnStrs);
			return true;
		}
		return false;
	}

	private void addEduView() {
		// 获取到候选人id
		Long candidateId = HRJSONUtils
				.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("candidateid"));
		// 跳转到编辑弹窗
		BaseShowParameter formShowParameter = new BaseShowParameter();
		// Add mode in a modal dialog, so the editor starts with a blank record.
		formShowParameter.setStatus(OperationStatus.ADDNEW);
		formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		formShowParameter.setFormId("hom_educationexp_edit");
		formShowParameter.setCustomParam("candidateid", candidateId);
		// Tells the editor whether any existing record is already flagged as highest degree.
		formShowParameter.setCustomParam("isexistdegree", checkIsExistHighDegree(candidateId));
		// The bill id is passed on as the raw custom param, without the Long parsing used
		// elsewhere.
		formShowParameter.setCustomParam("onbrdid", getView().getFormShowParameter().getCustomParam("id"));
		formShowParameter.setCaption(ResManager.loadKDString("教育经历", "EduEdit_0", "hr-hom-formplugin",
				new Object[0]));
		getView().showForm(formShowParameter);
	}

	/**
	 * Re-queries the candidate's records and returns TRUE at the first one flagged highest degree;
	 * with no records, or none flagged, it returns FALSE.
	 */
	private Boolean checkIsExistHighDegree(Long candidateId) {
		// 获取所有的教育经历
		DynamicObjectCollection eduInfos = IHomToHcfAppService.getInstance().getHisMultiRowEntity(candidateId,
				"hcf_caneduexp");
		if (!CollectionUtils.isEmpty(eduInfos)) {
			for (DynamicObject eduInfo : eduInfos) {
				boolean flag = eduInfo.getBoolean("ishighestdegree");
				if (flag) {
					return Boolean.TRUE;
				}
			}
		}
		return Boolean.FALSE;
	}

}
