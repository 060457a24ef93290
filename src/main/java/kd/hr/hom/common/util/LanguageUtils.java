/*
 * Reads and switches the language of the current request context, and lists the enabled languages
 * from the bos_language base data as combo items.
 */
package kd.hr.hom.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.field.ComboItem;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 多语言工具：当前语言、已启用语言、切换语言
 */
public class LanguageUtils {

    /**
     * One shared helper for the bos_language entity, created when the class is loaded.
     */
    private static final HRBaseServiceHelper LANGUAGE_HELPER = new HRBaseServiceHelper("bos_language");

    /**
     * 当前会话语言编码，如 zh_CN
     */
    public static String getCurrentSysLangNumber() {
        return RequestContext.get().getLang().name();
    }

    /**
     * 已启用的语言（值为语言编码）
     */
    public static List<ComboItem> getLangComboItemList() {
        // Only languages whose enable flag is true are queried, with the number and name fields
        // selected.
        DynamicObject[] languages = LANGUAGE_HELPER.query("number,name",
                new QFilter[]{new QFilter("enable", "=", Boolean.TRUE)}, "number", -1);
        List<ComboItem> items = new ArrayList<>(languages.length);
        for (DynamicObject language : languages) {
            // The language number becomes the combo value and the plain name becomes the caption.
            items.add(new ComboItem(new LocaleString(language.getString("name")), language.getString("number")));
        }
        return items;
    }

    /**
     * 切换当前会话语言
     */
    public static void switchLanguage(String langNumber) {
        // Changes the language only for the current request context; Lang.from converts the code
        // into a platform language.
        RequestContext.get().setLang(Lang.from(langNumber));
    }
}
