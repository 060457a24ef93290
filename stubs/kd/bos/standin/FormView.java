// Stand-in for the low-code platform's form engine: an open form. It is made from a show parameter
// through the form registry, creates the form's plug-ins and runs them, and records what the form
// shows (notifications, confirms, forms it opened, visible and enabled state, control values, data
// returned to its parent, the operations run on it), so that a person or a test can act on it and
// read it.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.LoadDataEventArgs;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mutex.DataMutex;
import kd.bos.mvc.bill.BillModel;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;

public class FormView implements IFormView {
    private static final Map<String, FormView> VIEWS = new ConcurrentHashMap<>();

    final FormRegistry.FormConfig config;
    final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final FormShowParameter parameter;
    private final FormView parent;
    private final DataModel model;
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final Map<String, Object> controlValues = new HashMap<>();
    private final List<String> notifications = new ArrayList<>();
    private final List<Object[]> confirms = new ArrayList<>();
    private final List<FormView> shownForms = new ArrayList<>();
    /** The form each container shows (the last one opened in it). */
    private final Map<String, FormView> embeddedForms = new HashMap<>();
    /** Control metadata sent to the client at run time, by control key. */
    private final Map<String, Map<String, Object>> controlMetadata = new HashMap<>();
    /** The names under which the form asked the client to call it back, not yet called. */
    private final List<String> clientCallBacks = new ArrayList<>();
    /** Controls built at run time from layout elements (createControlIndex), by key. */
    private final Map<String, Control> controlIndex = new HashMap<>();
    /** The operations run on the view, in order. */
    private final List<String> operations = new ArrayList<>();
    private Object returnData;
    private String loading;
    private boolean closed;

    protected FormView(FormShowParameter parameter, FormView parent, FormRegistry.FormConfig config) {
        this.parameter = parameter;
        this.parent = parent;
        this.config = config;
        // a form opened on a bill's object has the bill's model
        this.model = parameter instanceof BillShowParameter ? new BillModel(this) : new DataModel(this);
    }

    /** Opens a form: null when a plug-in cancelled the open in preOpenForm. A list parameter with no form id opens its bill form's list. */
    public static FormView open(FormShowParameter parameter, FormView parent) {
        String formId = parameter.getFormId() == null && parameter instanceof ListShowParameter
                ? ((ListShowParameter) parameter).getBillFormId() : parameter.getFormId();
        FormRegistry.FormConfig config = FormRegistry.get(formId);
        if (config.bill != null && !(parameter instanceof ListShowParameter)) {
            // a form that is both a list and a bill: opened as a bill, not through a list parameter
            config = config.bill;
        }
        FormView view = config.list ? new ListView(parameter, parent, config) : new FormView(parameter, parent, config);
        for (String pluginClass : config.plugins) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(pluginClass).getDeclaredConstructor().newInstance();
                plugin.setView(view);
                view.plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        PreOpenFormEventArgs preOpen = new PreOpenFormEventArgs(view, parameter);
        view.plugins.forEach(plugin -> plugin.preOpenForm(preOpen));
        if (preOpen.isCancel()) {
            return null;
        }
        VIEWS.put(view.getPageId(), view);
        if (parent != null) {
            parent.shownForms.add(view);
        }
        if (!config.list) {
            // a plug-in may give the form's data a type of its own
            GetEntityTypeEventArgs entityType = new GetEntityTypeEventArgs(view, Store.type(config.entity));
            view.plugins.forEach(plugin -> plugin.getEntityType(entityType));
            if (entityType.getNewEntityType() != null) {
                view.model.setEntityType(entityType.getNewEntityType());
            }
        }
        LoadCustomControlMetasArgs metas = new LoadCustomControlMetasArgs(parameter);
        view.plugins.forEach(plugin -> plugin.loadCustomControlMetas(metas));
        // the page keeps its show parameter as JSON: from here on, an application's bean passed as a
        // custom parameter is a JSON object
        parameter.getCustomParams().replaceAll((k, v) -> v != null && (v.getClass().getName().startsWith("kd.hr.")
                || v.getClass().getName().startsWith("kd.sdk.")) ? JSON.toJSON(v) : v);
        // the controls added at run time are the view's metadata of their containers
        metas.getItems().forEach(item -> view.controlMetadata.put((String) item.get("id"), item));
        view.plugins.forEach(plugin -> plugin.registerListener(new EventObject(view)));
        if (!config.list) {
            Object pkId = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
            DynamicObject stored = pkId == null ? null : Store.loadOne(config.entity, pkId);
            if (stored != null) {
                view.model.load(stored);
                LoadDataEventArgs loadData = new LoadDataEventArgs(view, stored);
                view.plugins.forEach(plugin -> plugin.loadData(loadData));
            } else {
                view.model.createNewData();
                view.plugins.forEach(plugin -> plugin.afterCreateNewData(new EventObject(view)));
                // values filled in while the new data is made are no change of the user's
                view.model.setDataChanged(false);
            }
        } else {
            // a list form's model holds an empty object of the list form's own type
            view.model.load(Store.newObject(config.formId));
        }
        if (view instanceof ListView) {
            ((ListView) view).initFilterContainer();
        }
        view.plugins.forEach(plugin -> plugin.beforeBindData(new EventObject(view)));
        view.plugins.forEach(plugin -> plugin.afterBindData(new EventObject(view)));
        return view;
    }

    public IDataModel getModel() {
        return model;
    }

    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        if (!controls.containsKey(key)) {
            // a plug-in may hand the control for a key (e.g. a control added at run time)
            OnGetControlArgs onGetControl = new OnGetControlArgs(this, key);
            plugins.forEach(plugin -> plugin.onGetControl(onGetControl));
            if (onGetControl.getControl() != null) {
                if (onGetControl.getControl().getView() == null) {
                    onGetControl.getControl().setView(this);
                }
                controls.putIfAbsent(key, onGetControl.getControl());
            } else if (controlIndex.containsKey(key)) {
                controls.putIfAbsent(key, controlIndex.get(key));
            }
        }
        Control found = controls.computeIfAbsent(key, k -> {
            Control control;
            if (config.basedata.containsKey(k)) {
                control = new BasedataEdit();
                ((BasedataEdit) control).setBaseEntityId(config.basedata.get(k));
            } else {
                try {
                    control = (Control) Class.forName(config.controls.getOrDefault(k, defaultControlClass(k)))
                            .getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
            control.setKey(k);
            control.setView(this);
            if (control instanceof Button) {
                ((Button) control).setOperationKey(config.operations.get(k));
            }
            return control;
        });
        if (found instanceof Container && ((Container) found).getItems().isEmpty()) {
            for (String item : config.items.getOrDefault(key, List.of())) {
                ((Container) found).getItems().add(getControl(item));
            }
        }
        return (T) found;
    }

    /** The class of a control the registry does not name. */
    protected String defaultControlClass(String key) {
        return Control.class.getName();
    }

    public String getEntityId() {
        return config.entity;
    }

    public String getPageId() {
        return parameter.getPageId();
    }

    public IPageCache getPageCache() {
        return new PageCache(getPageId());
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        if (type == IClientViewProxy.class) {
            // a field's value sent to the client is what the view shows for the field
            return (T) (IClientViewProxy) (key, property, value) -> {
                if ("v".equals(property)) {
                    putControlValue(key, value);
                }
            };
        }
        return type == IPageCache.class ? (T) getPageCache() : null;
    }

    /** Indexes controls built at run time (and the controls they hold), so that getControl finds them. */
    public void createControlIndex(List<Control> items) {
        for (Control control : items) {
            control.setView(this);
            if (control.getKey() != null) {
                controlIndex.put(control.getKey(), control);
            }
            if (control instanceof Container) {
                createControlIndex(((Container) control).getItems());
            }
        }
    }

    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    public IFormView getParentView() {
        return parent;
    }

    public IFormView getView(String pageId) {
        return pageId == null ? null : VIEWS.get(pageId);
    }

    public void showForm(FormShowParameter child) {
        FormView shown = open(child, this);
        if (shown != null && child.getOpenStyle().getShowType() == ShowType.InContainer
                && child.getOpenStyle().getTargetKey() != null) {
            embeddedForms.put(child.getOpenStyle().getTargetKey(), shown);
        }
    }

    /**
     * The body is empty, so nothing is sent; on the platform this pushes the other view's pending
     * actions to the client.
     */
    public void sendFormAction(IFormView view) {
    }

    public void returnDataToParent(Object data) {
        returnData = data;
    }

    public void close() {
        BeforeClosedEvent beforeClosed = new BeforeClosedEvent(this);
        plugins.forEach(plugin -> plugin.beforeClosed(beforeClosed));
        if (beforeClosed.isCancel()) {
            return;
        }
        closed = true;
        VIEWS.remove(getPageId());
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (callBack != null && callBack.getPlugin() instanceof AbstractFormPlugin) {
            ((AbstractFormPlugin) callBack.getPlugin()).closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returnData));
        } else if (callBack != null && callBack.getClassName() != null && parent != null) {
            ClosedCallBackEvent closedEvent = new ClosedCallBackEvent(this, callBack.getActionId(), returnData);
            parent.plugins.stream().filter(plugin -> plugin.getClass().getName().equals(callBack.getClassName()))
                    .forEach(plugin -> plugin.closedCallBack(closedEvent));
        }
        plugins.forEach(plugin -> plugin.pageRelease(new EventObject(this)));
    }

    public void setVisible(Boolean value, String... keys) {
        for (String key : keys) {
            visible.put(key, value);
        }
    }

    public void setEnable(Boolean value, String... keys) {
        for (String key : keys) {
            enabled.put(key, value);
        }
    }

    public void setStatus(OperationStatus status) {
        parameter.setStatus(status);
    }

    /** Shows the view again: its data is bound once more (beforeBindData, afterBindData). */
    public void updateView() {
        plugins.forEach(plugin -> plugin.beforeBindData(new EventObject(this)));
        plugins.forEach(plugin -> plugin.afterBindData(new EventObject(this)));
    }

    /** Replaces a control's metadata on the client (e.g. the panels added to a container at run time). */
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        controlMetadata.put(key, metadata);
    }

    /**
     * The body is empty, so nothing is redrawn; on the platform this refreshes that one control on
     * the client.
     */
    public void updateView(String key) {
    }

    public void addClientCallBack(String name, int milliseconds) {
        // milliseconds is ignored. The name only waits for runClientCallBacks; on the platform the
        // client calls back by itself once the delay has passed.
        clientCallBacks.add(name);
    }

    /** The client calls the form back, once for each name it was asked for, in order: clientCallBack by name. */
    public void runClientCallBacks() {
        List<String> names = new ArrayList<>(clientCallBacks);
        clientCallBacks.clear();
        names.forEach(this::clientCallBack);
    }

    public List<String> getClientCallBacks() {
        return clientCallBacks;
    }

    public void showTipNotification(String message) {
        notifications.add("tip: " + message);
    }

    public void showErrorNotification(String message) {
        notifications.add("error: " + message);
    }

    public void showSuccessNotification(String message) {
        notifications.add("success: " + message);
    }

    public void showOperationResult(OperationResult result) {
        if (result == null) {
            return;
        }
        if (result.isSuccess()) {
            showSuccessNotification(result.getMessage() == null ? "操作成功" : result.getMessage());
        } else {
            result.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getMessage).forEach(this::showErrorNotification);
        }
    }

    public void showLoading(LocaleString text) {
        loading = text.getLocaleValue();
    }

    public void hideLoading() {
        loading = null;
    }

    /** The text of the busy mask shown, or null when none is. */
    public String getLoading() {
        return loading;
    }

    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        confirms.add(new Object[]{message, listener});
    }

    /**
     * The confirm types are ignored here, and the box is recorded as a plain confirm; on the
     * platform they set the box's kind.
     */
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener) {
        showConfirm(message, options, listener);
    }

    /**
     * The detail, the confirm types and buttonNames are ignored here; on the platform the box
     * shows the detail and those button captions.
     */
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types,
            ConfirmCallBackListener listener, Map<Integer, String> buttonNames) {
        showConfirm(message, options, listener);
    }

    /** A confirm that hands its answer back with a value of the opener's. */
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types,
            ConfirmCallBackListener listener, Map<Integer, String> buttonNames, String customValue) {
        confirms.add(new Object[]{message, listener, customValue});
    }

    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, OperateOption.create());
    }

    /**
     * beforeDoOperation, then the platform's own work for save, delete, submit, unsubmit, audit,
     * refresh and close (any other key, or one the registry marks as donothing, succeeds doing
     * nothing), then afterDoOperation. An operation
     * that the registry marks as mutex holds the data mutex on the form's object while it runs, and
     * the page cache tells the plug-ins under is_lock whether it was taken.
     * An operation the registry marks as needing confirmation asks the user (the answer reaches
     * confirmCallBack under the operation key) and does nothing, unless its option holds the
     * confirmation variable as "true". While a box waits for its answer (on the page, or on the page
     * whose container shows it) the page takes no operation.
     */
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        if (waits()) {
            OperationResult refused = new OperationResult();
            refused.setSuccess(false);
            return refused;
        }
        FormOperate operate = new FormOperate(operateKey);
        operations.add(operateKey);
        String lockedId = null;
        if (config.mutex.contains(operateKey)) {
            String id = String.valueOf(model.getDataEntity().getPkValue());
            boolean locked = DataMutex.create().require(config.entity, id, operateKey);
            getPageCache().put("is_lock", String.valueOf(locked));
            lockedId = locked ? id : null;
        }
        try {
            BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
            plugins.forEach(plugin -> plugin.beforeDoOperation(before));
            OperationResult result = new OperationResult();
            if (before.isCancel()) {
                result.setSuccess(false);
                return result;
            }
            Map<String, String> confirm = config.confirmops.get(operateKey);
            if (confirm != null && !"true".equals(option.getVariableValue(confirm.get("variable")))) {
                showConfirm(confirm.get("message"), MessageBoxOptions.YesNo, new ConfirmCallBackListener(operateKey));
                result.setSuccess(false);
                return result;
            }
            if (!config.donothing.contains(operateKey)) {
                runPlatformOperation(operateKey, result);
            }
            AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, result);
            plugins.forEach(plugin -> plugin.afterDoOperation(after));
            return result;
        } finally {
            if (lockedId != null) {
                DataMutex.create().release(config.entity, lockedId, operateKey);
            }
        }
    }

    protected void runPlatformOperation(String operateKey, OperationResult result) {
        DynamicObject data = model.getDataEntity();
        switch (operateKey) {
            case "save":
                result.getSuccessPkIds().add(Store.save(data)[0]);
                model.setDataChanged(false);
                break;
            case "delete":
                Store.delete(config.entity, new QFilter[]{new QFilter("id", "=", data.getPkValue())});
                result.getSuccessPkIds().add(data.getPkValue());
                break;
            case "submit":
            case "unsubmit":
            case "audit":
                data.set("billstatus", "submit".equals(operateKey) ? "B" : "audit".equals(operateKey) ? "C" : "A");
                result.getSuccessPkIds().add(Store.save(data)[0]);
                break;
            case "refresh":
                DynamicObject stored = Store.loadOne(config.entity, data.getPkValue());
                if (stored != null) {
                    model.load(stored);
                } else if (!config.list && QFilter.same(data.getPkValue(), null)) {
                    // data that was never stored (a dynamic form's) is made new again
                    model.createNewData();
                    plugins.forEach(plugin -> plugin.afterCreateNewData(new EventObject(this)));
                    model.setDataChanged(false);
                }
                plugins.forEach(plugin -> plugin.beforeBindData(new EventObject(this)));
                plugins.forEach(plugin -> plugin.afterBindData(new EventObject(this)));
                break;
            case "close":
                close();
                break;
            default:
                break;
        }
    }

    // ---- what a person does on the view, and what it shows ----

    /** A click on a hidden control, on one in a hidden container, or while a box waits, does nothing. */
    public void click(String key) {
        if (!waits() && isShown(key)) {
            ((Control) getControl(key)).click();
        }
    }

    private boolean isShown(String key) {
        if (!isVisible(key)) {
            return false;
        }
        for (Map.Entry<String, List<String>> container : config.items.entrySet()) {
            if (container.getValue().contains(key)) {
                return isShown(container.getKey());
            }
        }
        return true;
    }

    /** A toolbar item click; an item hidden, in a hidden toolbar, or while a box waits, does nothing. */
    public void itemClick(String toolbarKey, String itemKey) {
        if (!waits() && isShown(toolbarKey) && isShown(itemKey)) {
            ((Toolbar) getControl(toolbarKey)).itemClick(itemKey);
        }
    }

    /** A box waits on this view, or on the page whose container shows it. */
    boolean waits() {
        return !confirms.isEmpty() || parent != null
                && parameter.getOpenStyle().getShowType() == ShowType.InContainer && parent.waits();
    }

    /** The client calls the form back under a name (e.g. a tip panel's close button). */
    public void clientCallBack(String name) {
        ClientCallBackEvent event = new ClientCallBackEvent(this, name);
        new ArrayList<>(plugins).forEach(plugin -> plugin.clientCallBack(event));
    }

    /** The form's plug-in of that class, to start a job behind a check the plug-in runs first. */
    public <T> T getPlugin(Class<T> type) {
        return plugins.stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }

    /** A custom control sends an event from the client. */
    public void customEvent(String key, Object eventArgs) {
        CustomEventArgs args = new CustomEventArgs(getControl(key), key, eventArgs);
        plugins.forEach(plugin -> plugin.customEvent(args));
    }

    /** Answers the last confirm box shown; OK is answered as Yes. */
    public void answerConfirm(MessageBoxResult answer) {
        Object[] confirm = confirms.remove(confirms.size() - 1);
        ConfirmCallBackListener listener = (ConfirmCallBackListener) confirm[1];
        String customValue = confirm.length > 2 ? (String) confirm[2] : null;
        MessageBoxClosedEvent event = new MessageBoxClosedEvent(this, listener.getCallBackId(), answer, customValue);
        if (listener.getPlugin() instanceof AbstractFormPlugin) {
            ((AbstractFormPlugin) listener.getPlugin()).confirmCallBack(event);
        } else {
            plugins.forEach(plugin -> plugin.confirmCallBack(event));
        }
    }

    /** The operations run on the view, in order. */
    public List<String> getOperations() {
        return operations;
    }

    public List<String> getConfirmMessages() {
        List<String> messages = new ArrayList<>();
        confirms.forEach(confirm -> messages.add((String) confirm[0]));
        return messages;
    }

    public List<String> getNotifications() {
        return notifications;
    }

    public List<FormView> getShownForms() {
        return shownForms;
    }

    /** The form shown in a container, or null. */
    public FormView getEmbeddedForm(String containerKey) {
        return embeddedForms.get(containerKey);
    }

    /** The metadata last sent for a control, or null. */
    public Map<String, Object> getControlMetadata(String key) {
        return controlMetadata.get(key);
    }

    public boolean isVisible(String key) {
        return visible.getOrDefault(key, Boolean.TRUE);
    }

    public boolean isEnabled(String key) {
        return enabled.getOrDefault(key, Boolean.TRUE);
    }

    public void putControlValue(String key, Object value) {
        controlValues.put(key, value);
    }

    public Object getControlValue(String key) {
        return controlValues.get(key);
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }
}
