// Stand-in for the low-code platform: the form plug-in base. The engine hands it its view; every
// callback does nothing unless a plug-in overrides it.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.LoadDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormPlugin;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.TabSelectEvent;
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

public abstract class AbstractFormPlugin implements IFormPlugin, ClickListener, ItemClickListener {
    private IFormView view;

    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public IPageCache getPageCache() {
        return view.getPageCache();
    }

    public <T> T getControl(String key) {
        return view.getControl(key);
    }

    public void addClickListeners(String... keys) {
        for (String key : keys) {
            ((Control) view.getControl(key)).addClickListener(this);
        }
    }

    /** Registers this plug-in with the toolbars of these keys. */
    public void addItemClickListeners(String... keys) {
        for (String key : keys) {
            Object control = view.getControl(key);
            if (control instanceof Toolbar) {
                ((Toolbar) control).addItemClickListener(this);
            }
        }
    }

    public void preOpenForm(PreOpenFormEventArgs e) {
    }

    public void getEntityType(GetEntityTypeEventArgs e) {
    }

    public void registerListener(EventObject e) {
    }

    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
    }

    public void onGetControl(OnGetControlArgs e) {
    }

    public void loadData(LoadDataEventArgs e) {
    }

    public void afterCreateNewData(EventObject e) {
    }

    public void beforeBindData(EventObject e) {
    }

    public void afterBindData(EventObject e) {
    }

    public void propertyChanged(PropertyChangedArgs e) {
    }

    public void beforeClick(BeforeClickEvent evt) {
    }

    public void click(EventObject evt) {
    }

    public void itemClick(ItemClickEvent evt) {
    }

    public void tabSelected(TabSelectEvent e) {
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    }

    public void afterDoOperation(AfterDoOperationEventArgs args) {
    }

    public void confirmCallBack(MessageBoxClosedEvent e) {
    }

    public void closedCallBack(ClosedCallBackEvent e) {
    }

    public void clientCallBack(ClientCallBackEvent e) {
    }

    public void beforeClosed(BeforeClosedEvent e) {
    }

    public void customEvent(CustomEventArgs e) {
    }

    public void pageRelease(EventObject e) {
    }
}
