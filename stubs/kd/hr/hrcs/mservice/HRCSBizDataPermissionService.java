// Stand-in for the HR permission application's data-permission service (another HR application):
// the administrative organizations a user may see. A user whose scope lists organizations (store
// entity hrcs_userorgperm: user, adminorg) sees those; a user with no such rows sees all.
package kd.hr.hrcs.mservice;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

public class HRCSBizDataPermissionService {
    public static final String ENTITY = "hrcs_userorgperm";

    public AuthorizedOrgResult getAuthorizedAdminOrgsF7(Long userId, String billTag, String entityNumber,
            String permItemId, String propertyName) {
        List<DynamicObject> scope = Store.load(ENTITY, new QFilter[]{new QFilter("user", "=", userId)}, null, -1);
        AuthorizedOrgResult result = new AuthorizedOrgResult();
        result.setHasAllOrgPerm(scope.isEmpty());
        result.setHasPermOrgs(scope.stream().map(row -> row.getLong("adminorg")).collect(Collectors.toList()));
        return result;
    }
}
