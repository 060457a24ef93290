/*
 * Replaces the caption of the list form being opened with a localized title, looked up by that
 * form's id just before it opens.
 */
package kd.hr.hom.formplugin.web.activity;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * @desc 重命名列表标题
 */
public class TabListRenamePlugin extends HRDataBaseList {
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        //内嵌页签标识 标题重命名
        String formId = e.getFormShowParameter().getFormId();
        e.getFormShowParameter().setCaption(initTabMap().get(formId).getLocaleValue());
    }

    /**
     * The map is rebuilt on every call and holds captions for six form ids. Each entry pairs a
     * default text with a resource key in the hr-hom-formplugin project, and the caption uses its
     * value in the current locale.
     */
    private Map<String, LocaleString> initTabMap() {
        Map<String,LocaleString> tabMap = Maps.newHashMapWithExpectedSize(8);
        tabMap.put("hom_collectmanagelist",  ResManager.getLocaleString("信息采集列表", "TabListRenamePlugin_0", "hr-hom-formplugin"));
        tabMap.put("hom_collectapprovelist",  ResManager.getLocaleString("信息审核列表", "TabListRenamePlugin_1", "hr-hom-formplugin"));
        tabMap.put("hom_activehandlelist",  ResManager.getLocaleString("通用协作列表", "TabListRenamePlugin_2", "hr-hom-formplugin"));
        tabMap.put("hom_collaborationmanage", ResManager.getLocaleString("入职协作管理列表", "TabListRenamePlugin_3", "hr-hom-formplugin"));
        tabMap.put("hom_onbrdpersonlist", ResManager.getLocaleString("入职办理列表", "TabListRenamePlugin_4", "hr-hom-formplugin"));
        tabMap.put("hom_acceptmanagelist", ResManager.getLocaleString("资料验收列表", "TabListRenamePlugin_5", "hr-hom-formplugin"));
        return tabMap;
    }
}
