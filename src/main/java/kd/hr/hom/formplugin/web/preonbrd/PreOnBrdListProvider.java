/*
 * Adds two integer columns to each page of pre-onboarding bill rows loaded by the base list
 * provider: the number of entry records linked to the bill, and how many of those entries have an
 * onbrd record whose enrollstatus is "3". One query fetches the entries for every bill id on the
 * page. Each row then filters that array in memory to fill in its counts.
 */
package kd.hr.hom.formplugin.web.preonbrd;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hom.business.domain.repository.common.HomCommonRepository;

import org.apache.commons.collections.CollectionUtils;

/**
 * 入职申请列表数据提供类
 *
 */
public class PreOnBrdListProvider extends ListDataProvider {

    private static final Log LOGGER = LogFactory.getLog(PreOnBrdListProvider.class);

    public static final String EMPLOYEES = "employees";
    public static final String HADEMPLOYEES = "hademployees";

    @Override
    public DynamicObjectCollection getData(int start, int limit) {

        // 1.加载入职申请单列表
        DynamicObjectCollection rows = super.getData(start, limit);
        // 2.判断入职申请单是否为空
        if (rows.isEmpty()) {
            // An empty page returns early, so no properties are added and no query runs with an
            // empty id list.
            return rows;
        }

        // 3.添加入职申请单动态属性方法
        addPreOnBrdBillDynamicProperty(rows);
        // 4.返回动态对象集合
        return rows;
    }

    /**
     * 给入职申请单添加动态属性
     *
     * @param rows 入职申请数据列表
     */
    private void addPreOnBrdBillDynamicProperty(DynamicObjectCollection rows) {
        // 1.新建动态属性
        DynamicSimpleProperty employees = new DynamicSimpleProperty(EMPLOYEES, Integer.class, 0);
        // Both properties default to 0, so a bill with no matching entries shows 0 in both columns
        // because the loop below skips it.
        DynamicSimpleProperty hademployees = new DynamicSimpleProperty(HADEMPLOYEES, Integer.class, 0);
        // 2.为列表容器添加动态类型
        rows.getDynamicObjectType().addProperty(employees);
        // The properties are added to the collection's shared row type, which is what lets set()
        // on each row accept these keys.
        rows.getDynamicObjectType().addProperty(hademployees);

        List<Long> preOnBrdBillIds = rows.stream()
                .map(item -> item.getLong("id"))
                .collect(Collectors.toList());

        // 3.查询入职申请单下的入职名单分录
        DynamicObject[] preOnBrdDynamicObjects = HomCommonRepository.queryDynamicObjects("hom_preonbrdentry", "",
                new QFilter[]{new QFilter("prebatchonbrd", "in", preOnBrdBillIds)});

        // 4.为动态属性添加值
        for (DynamicObject row : rows) {
            // Each row scans the whole fetched array and keeps the entries whose prebatchonbrd id
            // equals the row id, so the cost grows with rows times entries.
            List<DynamicObject> preOnBrdDyColl = Arrays.stream(preOnBrdDynamicObjects)
                    .filter(p -> p.getLong("prebatchonbrd.id") == row.getLong("id"))
                    .collect(Collectors.toList());

            if (HRCollUtil.isNotEmpty(preOnBrdDyColl) && CollectionUtils.isNotEmpty(preOnBrdDyColl)) {
                // An entry counts only if its onbrd reference is present and its enrollstatus is
                // "3". For example, 5 entries with 2 at status "3" give employees 5 and
                // hademployees 2.
                long onBrdStatusCount = preOnBrdDyColl.stream()
                        .filter(p -> {
                            DynamicObject onBrdDy = p.getDynamicObject("onbrd");
                            return !Objects.isNull(onBrdDy) && onBrdDy.get("enrollstatus").equals("3");
                        }).count();
                row.set(EMPLOYEES, preOnBrdDyColl.size());
                row.set(HADEMPLOYEES, onBrdStatusCount);
            }
        }
    }
}
