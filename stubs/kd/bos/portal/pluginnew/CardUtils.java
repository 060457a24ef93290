// Stand-in for the low-code platform's portal: finding the card-layout scheme of a portal page.
// Schemes are store rows (portal_scheme: id, page (form id), schemetype (a SchemeType name), user
// for a user's own scheme, ismultiorg (mode "1" single, "2" multiple organizations), layout: a JSON
// array of the cards' layout texts); a user's business group may have a scheme
// (portal_groupscheme: user, scheme). A page may be opened with a default scheme (custom param
// defaultschemeid). The pages here are all main (dynamic) pages in single-organization mode.
package kd.bos.portal.pluginnew;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.constant.SchemeType;
import kd.bos.standin.Store;

public class CardUtils {
    public static final String SCHEME = "portal_scheme";

    public static boolean isMainPage(IFormView view) {
        return true;
    }

    public static boolean isHaveSchemeRecord(String schemeId) {
        return Store.loadOne(SCHEME, Long.valueOf(schemeId)) != null;
    }

    public static String getAppIdFromView(IFormView view) {
        return view.getFormShowParameter().getAppId();
    }

    public static String getPageType(IFormView view) {
        return view.getFormShowParameter().getFormId();
    }

    public static Long getDefaultSchemeId(String pageType, String appId, String entityId, IFormView view) {
        Object id = view.getFormShowParameter().getCustomParam("defaultschemeid");
        return id == null ? null : Long.valueOf(id.toString());
    }

    public static String convertModeType() {
        return "1";
    }

    public static DynamicObject loadScheme(SchemeType type, Long userId, String selectFields, List<QFilter> filters,
            boolean isMainPage, IFormView view) {
        List<QFilter> all = new ArrayList<>(filters);
        all.add(new QFilter("page", "=", view.getFormShowParameter().getFormId()));
        all.add(new QFilter("schemetype", "=", type.name()));
        if (type == SchemeType.UserScheme) {
            all.add(new QFilter("user", "=", userId));
        }
        List<DynamicObject> schemes = Store.load(SCHEME, all.toArray(new QFilter[0]), null, 1);
        return schemes.isEmpty() ? null : schemes.get(0);
    }

    public static Long getGroupSchemeId(Long userId, IFormView view) {
        List<DynamicObject> rows = Store.load("portal_groupscheme", new QFilter[]{new QFilter("user", "=", userId)}, null, 1);
        return rows.isEmpty() ? null : rows.get(0).getLong("scheme");
    }
}
