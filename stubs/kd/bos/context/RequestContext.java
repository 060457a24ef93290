// Stand-in for the low-code platform's request context: the current user of this JVM.
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {
    private static RequestContext current = new RequestContext();

    private long currUserId = 1L;
    private String userName = "admin";
    private long orgId = 100000L;
    private String tenantCode = "local";
    private Lang lang = Lang.zh_CN;

    public static RequestContext get() {
        return current;
    }

    public static RequestContext getOrCreate() {
        return current;
    }

    /** Used by the driver to switch the current user. */
    public static void set(RequestContext context) {
        current = context;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getOrgId() {
        return orgId;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    /** The session's language. */
    public Lang getLang() {
        return lang;
    }

    public void setLang(Lang lang) {
        this.lang = lang;
    }
}
