// Stand-in for the low-code platform: a list is about to load its rows; plug-ins may change the
// filters (those it opened with, custom ones, the main-organization filter) and the order.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent extends EventObject {
    private final List<QFilter> qFilters;
    private final List<QFilter> customQFilters = new ArrayList<>();
    private QFilter mainOrgQFilter;
    private String orderBy;

    public SetFilterEvent(Object source, List<QFilter> qFilters, QFilter mainOrgQFilter) {
        super(source);
        this.qFilters = qFilters;
        this.mainOrgQFilter = mainOrgQFilter;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    public QFilter getMainOrgQFilter() {
        return mainOrgQFilter;
    }

    public void setMainOrgQFilter(QFilter mainOrgQFilter) {
        this.mainOrgQFilter = mainOrgQFilter;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }
}
