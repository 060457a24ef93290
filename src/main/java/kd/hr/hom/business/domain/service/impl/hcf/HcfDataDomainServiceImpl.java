/*
 * Reads and writes candidate-archive data through the HR base service helper, creating a new
 * helper for the named entity on each call.
 */
package kd.hr.hom.business.domain.service.impl.hcf;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.domain.service.hcf.IHcfDataDomainService;

public class HcfDataDomainServiceImpl implements IHcfDataDomainService {

    @Override
    public DynamicObject[] queryHcfAttachedData(String entityName, String properties, QFilter[] filters) {
        // The filters are passed through unchanged, and so is the property list.
        return new HRBaseServiceHelper(entityName).query(properties, filters);
    }

    @Override
    public void saveCandidate(DynamicObject[] candidates) {
        // Saves all given records to hcf_candidate in one call.
        new HRBaseServiceHelper("hcf_candidate").save(candidates);
    }

    @Override
    public Map<Long, DynamicObjectCollection> queryMultiRowEntity(Set<Long> candidateIds, String entityName,
            String properties) {
        // Every requested candidate gets an entry up front, so a candidate with no rows maps to an
        // empty collection instead of being absent.
        Map<Long, DynamicObjectCollection> result = new HashMap<>(candidateIds.size());
        candidateIds.forEach(candidateId -> result.put(candidateId, new DynamicObjectCollection()));
        // Only current-version rows are loaded.
        QFilter filter = new QFilter("candidate", "in", candidateIds).and("iscurrentversion", "=", Boolean.TRUE);
        for (DynamicObject row : new HRBaseServiceHelper(entityName).query(properties, new QFilter[]{filter})) {
            // Rows are appended in query order; the in-filter keeps candidate within the requested
            // set, so the lookup always finds an entry.
            result.get(row.getLong("candidate")).add(row);
        }
        return result;
    }
}
