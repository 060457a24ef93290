// Stand-in for the low-code platform's HR layer: the organizations a user may see, all or a list.
package kd.hr.hbp.common.model;

import java.util.ArrayList;
import java.util.List;

public class AuthorizedOrgResult {
    private boolean hasAllOrgPerm;
    private List<Long> hasPermOrgs = new ArrayList<>();

    public boolean isHasAllOrgPerm() {
        return hasAllOrgPerm;
    }

    public void setHasAllOrgPerm(boolean hasAllOrgPerm) {
        this.hasAllOrgPerm = hasAllOrgPerm;
    }

    public List<Long> getHasPermOrgs() {
        return hasPermOrgs;
    }

    public void setHasPermOrgs(List<Long> hasPermOrgs) {
        this.hasPermOrgs = hasPermOrgs;
    }
}
