// Stand-in for the low-code platform's host: the one entry that tests, the README's example and
// anyone trying a job use. It sets the current user, opens forms and runs scheduled tasks.
package kd.bos.standin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.ext.hr.web.util.HrGuestUrlUtil;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mutex.DataMutex;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.CustomDataSource;
import kd.bos.print.core.plugin.AbstractPrintPlugin;
import kd.bos.print.core.plugin.event.CustomDataLoadEvent;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hrmp.hies.entry.core.impt.EntryImportResult;
import kd.hrmp.hies.entry.core.impt.EntryImportService;

public final class Driver {
    private Driver() {
    }

    /** Empties the store, drops locks, permissions withdrawn and services' state, and signs in the default user. */
    public static void reset() {
        Store.clear();
        ServiceFactory.reset();
        DataMutex.clear();
        PermissionServiceHelper.clear();
        HrGuestUrlUtil.clear();
        RequestContext.set(new RequestContext());
    }

    public static void setUser(long userId, String userName) {
        RequestContext.get().setCurrUserId(userId);
        RequestContext.get().setUserName(userName);
    }

    /** Opens a form, as a user would from the menu, with its custom parameters. */
    public static FormView openForm(String formId, Map<String, Object> customParams) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return open(parameter, customParams);
    }

    /** Opens a bill form on one stored object. */
    public static FormView openBill(String formId, Object pkId, Map<String, Object> customParams) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        parameter.setStatus(OperationStatus.EDIT);
        return open(parameter, customParams);
    }

    /** Opens a list form. */
    public static ListView openList(String formId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(formId);
        return (ListView) open(parameter, null);
    }

    public static FormView open(FormShowParameter parameter, Map<String, Object> customParams) {
        if (customParams != null) {
            parameter.setCustomParams(customParams);
        }
        return FormView.open(parameter, null);
    }

    /** A user imports a template's rows (column key to cell value) into an entry of an open bill. */
    public static EntryImportResult importEntry(FormView bill, String entryKey, List<Map<String, Object>> rows) {
        return EntryImportService.importEntry(bill, entryKey, rows);
    }

    /**
     * Prints a stored object with a print template: the rows the template's plug-ins load for one of
     * its custom data sources.
     */
    public static List<DataRowSet> print(String templateId, String dataSourceName, Object pkId) {
        CustomDataLoadEvent event = new CustomDataLoadEvent(templateId, new CustomDataSource(dataSourceName, pkId));
        for (String pluginClass : FormRegistry.get(templateId).plugins) {
            try {
                ((AbstractPrintPlugin) Class.forName(pluginClass).getDeclaredConstructor().newInstance()).loadCustomData(event);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return event.getCustomDataRows();
    }

    /** Runs a scheduled task as the schedule would, with the current request context. */
    public static void runTask(Class<? extends AbstractTask> taskClass, Map<String, Object> params) {
        try {
            taskClass.getDeclaredConstructor().newInstance().execute(RequestContext.get(), params == null ? new HashMap<>() : params);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static ScheduleManager scheduleManager() {
        return (ScheduleManager) ServiceFactory.getService(ScheduleManager.class);
    }
}
