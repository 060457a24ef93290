// Stand-in for the low-code platform: the filters a list opens with.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class ListFilterParameter {
    private final List<QFilter> qFilters = new ArrayList<>();

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
