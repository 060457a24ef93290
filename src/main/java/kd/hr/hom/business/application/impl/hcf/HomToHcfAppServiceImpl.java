/*
 * Reads and writes versioned candidate records through HRBaseServiceHelper. Every read goes
 * through queryCurrent, which adds iscurrentversion = true, so only current versions come back.
 * Saving a record with a nonzero boid first copies the current row into a history row with a new
 * id and the flag false, then overwrites the current row in place, so the current version keeps
 * its id and createtime while its history rows share its boid. Failures come back as a
 * success/message map, except in getById, which throws KDBizException.
 */
package kd.hr.hom.business.application.impl.hcf;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.application.hcf.IHomToHcfAppService;
import kd.hr.hom.common.enums.AttachmentTypeEnum;

public class HomToHcfAppServiceImpl implements IHomToHcfAppService {

    private static final String KEY_ID = "id";
    private static final String KEY_BOID = "boid";
    private static final String KEY_CANDIDATE = "candidate";
    private static final String KEY_CREATETIME = "createtime";
    private static final String KEY_MODIFYTIME = "modifytime";
    private static final String KEY_CURRENT = "iscurrentversion";

    /** 附件表 */
    private static final String ATTACHMENT_ENTITY = "bos_attachment";

    /** 版本字段：保存时由版本规则给出，不取调用方的值 */
    private static final Set<String> VERSION_FIELDS = Set.of(KEY_ID, KEY_BOID, KEY_CREATETIME, KEY_CURRENT);

    @Override
    public DynamicObjectCollection getHisMultiRowEntity(Long candidateId, String entityNumber) {
        return getHisMultiRowEntity(candidateId, entityNumber, null);
    }

    @Override
    public DynamicObjectCollection getHisMultiRowEntity(Long candidateId, String entityNumber, QFilter[] filters) {
        QFilter candidateFilter = new QFilter(KEY_CANDIDATE, "=", candidateId);
        // A null array means the candidate filter alone; otherwise the candidate filter follows
        // the caller's filters, and queryCurrent appends the current-version filter last.
        return queryCurrent(entityNumber, filters == null ? new QFilter[]{candidateFilter}
                : Stream.concat(Arrays.stream(filters), Stream.of(candidateFilter)).toArray(QFilter[]::new));
    }

    @Override
    public DynamicObjectCollection getHisMultiRowEntityById(Long id, Long candidateId, String entityNumber) {
        // Matches on id, so the row is found only while that id is the current version; after
        // deleteById the collection is empty.
        return getHisMultiRowEntity(candidateId, entityNumber, new QFilter[]{new QFilter(KEY_ID, "=", id)});
    }

    @Override
    public Map<String, DynamicObjectCollection> getCandidate(Long candidateId, Map<String, String> entityToFields,
            long dataVersion) {
        Map<String, DynamicObjectCollection> result = new HashMap<>(entityToFields.size());
        entityToFields.forEach((entityNumber, fields) -> {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            for (DynamicObject row : getHisMultiRowEntity(candidateId, entityNumber)) {
                // 只带记录标识与所取字段
                DynamicObject narrowed = new DynamicObject(row.getDataEntityType());
                // id, boid and createtime always come first, then the requested fields, e.g.
                // "name, phone" gives id, boid, createtime, name, phone; blank entries from stray
                // commas are dropped.
                Stream.concat(Stream.of(KEY_ID, KEY_BOID, KEY_CREATETIME), Arrays.stream(fields.split(",")))
                        .map(String::trim).filter(field -> !field.isEmpty())
                        .forEach(field -> narrowed.set(field, row.get(field)));
                rows.add(narrowed);
            }
            result.put(entityNumber, rows);
        });
        return result;
    }

    @Override
    public Map<String, Object> saveOrUpdateCandidates(List<Map<String, DynamicObjectCollection>> entityToRowsList) {
        Date now = new Date();
        for (Map<String, DynamicObjectCollection> entityToRows : entityToRowsList) {
            for (Map.Entry<String, DynamicObjectCollection> entry : entityToRows.entrySet()) {
                HRBaseServiceHelper helper = new HRBaseServiceHelper(entry.getKey());
                for (DynamicObject row : entry.getValue()) {
                    // boid 0 marks a new record; newRecord sets its boid to its own id.
                    long boid = row.getLong(KEY_BOID);
                    if (boid == 0L) {
                        helper.save(new DynamicObject[]{newRecord(helper, row, now)});
                        continue;
                    }
                    // The current version is found by boid, not by the incoming row's id.
                    DynamicObject current = helper.queryOne("", new QFilter(KEY_BOID, "=", boid)
                            .and(KEY_CURRENT, "=", Boolean.TRUE));
                    if (current == null) {
                        // A missing current version stops at once, so the remaining rows and
                        // entities are not processed.
                        return result(false, notFoundMessage());
                    }
                    // Java evaluates arguments left to right, so historyOf copies the old values
                    // before newVersion overwrites current in place; reversing them would store
                    // the new values as history.
                    helper.save(new DynamicObject[]{historyOf(helper, current), newVersion(current, row, now)});
                }
            }
        }
        return result(true, null);
    }

    @Override
    public DynamicObject getSingleRowEntity(Long candidateId, String entityNumber) {
        DynamicObjectCollection rows = getHisMultiRowEntity(candidateId, entityNumber);
        // With several current rows the first returned is taken; none gives null.
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Override
    public DynamicObject getById(Long id, String entityNumber) {
        DynamicObject current = queryCurrentById(new HRBaseServiceHelper(entityNumber), id);
        if (current == null) {
            throw new KDBizException(notFoundMessage());
        }
        return current;
    }

    @Override
    public Map<String, Object> saveHisSingleRowEntity(Map<Long, DynamicObject> candidateToRow, String entityNumber) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        candidateToRow.forEach((candidateId, row) -> {
            // candidate is filled from the map key only when the row has none (0); a nonzero
            // candidate on the row is kept.
            if (row.getLong(KEY_CANDIDATE) == 0L) {
                row.set(KEY_CANDIDATE, candidateId);
            }
            rows.add(row);
        });
        Map<String, DynamicObjectCollection> entityToRows = new HashMap<>(1);
        entityToRows.put(entityNumber, rows);
        // Delegates to saveOrUpdateCandidates, so the same boid rule decides between a new record
        // and a new version.
        return saveOrUpdateCandidates(List.of(entityToRows));
    }

    @Override
    public List<DynamicObject> queryAttach(Long pkId, AttachmentTypeEnum type) {
        // finterid is compared as text, so the Long id is passed as its string, e.g. 123 as "123".
        return queryAttach(new QFilter[]{new QFilter("fbilltype", "=", type.getEntityNumber()),
                new QFilter("finterid", "=", String.valueOf(pkId))});
    }

    @Override
    public List<DynamicObject> queryAttach(Set<String> pkIds, AttachmentTypeEnum type, String panelKey) {
        return queryAttach(new QFilter[]{new QFilter("fbilltype", "=", type.getEntityNumber()),
                new QFilter("finterid", "in", pkIds), new QFilter("fattachmentpanel", "=", panelKey)});
    }

    /**
     * 附件表（bos_attachment）中的附件，按档案附件的字段名给出
     */
    private List<DynamicObject> queryAttach(QFilter[] filters) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ATTACHMENT_ENTITY);
        // Each attachment row is copied into an empty bos_attachment object, with finterid placed
        // under the key FInterID; all five values are read as strings.
        return Arrays.stream(helper.query("fbilltype,finterid,fnumber,fattachmentname,furl", filters)).map(row -> {
            DynamicObject attachment = helper.generateEmptyDynamicObject();
            attachment.set("fbilltype", row.getString("fbilltype"));
            attachment.set("FInterID", row.getString("finterid"));
            attachment.set("fnumber", row.getString("fnumber"));
            attachment.set("fattachmentname", row.getString("fattachmentname"));
            attachment.set("furl", row.getString("furl"));
            return attachment;
        }).collect(Collectors.toList());
    }

    @Override
    public Map<String, Object> deleteById(Long id, String entityNumber) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNumber);
        DynamicObject current = queryCurrentById(helper, id);
        if (current == null) {
            return result(false, notFoundMessage());
        }
        // 各版本留作历史，当前版本不再生效
        current.set(KEY_CURRENT, Boolean.FALSE);
        current.set(KEY_MODIFYTIME, new Date());
        // Only the current row changes; history rows already carry the flag false, so the record
        // then has no current version.
        helper.update(new DynamicObject[]{current});
        return result(true, null);
    }

    @Override
    public Map<String, Object> deleteByIdNoHis(Long id, String entityNumber) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNumber);
        DynamicObject current = queryCurrentById(helper, id);
        if (current == null) {
            return result(false, notFoundMessage());
        }
        // Deletes by boid, so every version, history included, is removed; the lookup by id first
        // means only a current record can be deleted this way.
        helper.deleteByFilter(new QFilter[]{new QFilter(KEY_BOID, "=", current.getLong(KEY_BOID))});
        return result(true, null);
    }

    /**
     * 实体的当前版本记录
     */
    protected DynamicObjectCollection queryCurrent(String entityNumber, QFilter[] filters) {
        // filters must not be null here; getHisMultiRowEntity replaces null before calling.
        QFilter[] all = Stream.concat(Arrays.stream(filters), Stream.of(new QFilter(KEY_CURRENT, "=", Boolean.TRUE)))
                .toArray(QFilter[]::new);
        return Arrays.stream(new HRBaseServiceHelper(entityNumber).query("", all))
                .collect(Collectors.toCollection(DynamicObjectCollection::new));
    }

    private DynamicObject queryCurrentById(HRBaseServiceHelper helper, Long id) {
        // Finds a row by id only while it is the current version; history rows have other ids and
        // the flag false, so they never match.
        return helper.queryOne("", new QFilter(KEY_ID, "=", id).and(KEY_CURRENT, "=", Boolean.TRUE));
    }

    /**
     * 新记录：业务对象id 即首个版本的 id，沿用调用方给出的 id
     */
    private DynamicObject newRecord(HRBaseServiceHelper helper, DynamicObject row, Date now) {
        DynamicObject record = helper.generateEmptyDynamicObject();
        copyFields(row, record);
        // 调用方预先给出的 id（如附件已按此 id 保存）沿用，否则新生成
        long id = row.getLong(KEY_ID) != 0L ? row.getLong(KEY_ID) : ORM.create().genLongId(record.getDataEntityType().getName());
        record.set(KEY_ID, id);
        // boid equals the first version's id, e.g. generated id 9001 gives boid 9001; later
        // versions keep that id, because newVersion does not touch it.
        record.set(KEY_BOID, id);
        record.set(KEY_CREATETIME, now);
        record.set(KEY_MODIFYTIME, now);
        record.set(KEY_CURRENT, Boolean.TRUE);
        return record;
    }

    /**
     * 原当前版本的历史副本（新 id，同一 boid）
     */
    private DynamicObject historyOf(HRBaseServiceHelper helper, DynamicObject current) {
        DynamicObject history = helper.generateEmptyDynamicObject();
        // Every property, id, boid, createtime and modifytime included, is copied first, so the
        // history row keeps the old times and the same boid before its id and flag are
        // overwritten.
        current.getDataEntityType().getProperties().forEach(p -> history.set(p.getName(), current.get(p.getName())));
        history.set(KEY_ID, ORM.create().genLongId(history.getDataEntityType().getName()));
        history.set(KEY_CURRENT, Boolean.FALSE);
        return history;
    }

    /**
     * 当前版本取新值；记录 id 与创建时间不变
     */
    private DynamicObject newVersion(DynamicObject current, DynamicObject row, Date now) {
        // Version fields stay as they are on the current row; modifytime is then set to now.
        copyFields(row, current);
        current.set(KEY_MODIFYTIME, now);
        return current;
    }

    private void copyFields(DynamicObject from, DynamicObject to) {
        // Copies by the property names of the source's entity type, so the target needs each of
        // those names.
        from.getDataEntityType().getProperties().stream()
                .filter(p -> !VERSION_FIELDS.contains(p.getName()))
                .forEach(p -> to.set(p.getName(), from.get(p.getName())));
    }

    private String notFoundMessage() {
        return ResManager.loadKDString("数据不存在或已被删除，请刷新页面。", "HomToHcfAppService_0", "hr-hom-business");
    }

    private Map<String, Object> result(boolean success, String message) {
        // LinkedHashMap keeps success before message; a successful result carries a null message.
        Map<String, Object> result = new LinkedHashMap<>(2);
        result.put("success", success);
        result.put("message", message);
        return result;
    }
}
