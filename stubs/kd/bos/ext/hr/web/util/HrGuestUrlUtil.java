// Stand-in for the low-code platform's HR guest (candidate) sign-in: a plain one that records each
// logout (the user who signed out from a page).
package kd.bos.ext.hr.web.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;

public class HrGuestUrlUtil {
    private static final List<Long> LOGOUTS = new ArrayList<>();

    public static void hrLogout(IFormView view) {
        LOGOUTS.add(RequestContext.get().getCurrUserId());
    }

    /** The users who logged out, in order. */
    public static List<Long> getLogouts() {
        return LOGOUTS;
    }

    /** Forgets the logouts (the driver's reset). */
    public static void clear() {
        LOGOUTS.clear();
    }
}
