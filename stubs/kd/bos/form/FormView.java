// Stand-in of the host platform: the form engine's view. Opening a form creates the plug-ins named by its
// metadata ("<form>.plugin"), hands them this view, then calls registerListener and afterCreateNewData.
// The host delivers clicks and toolbar item clicks through it; notifications and closing are recorded.
package kd.bos.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.plugin.AbstractFormPlugin;

public class FormView implements IFormView {
    private final FormShowParameter parameter;
    private final IFormView parentView;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final DataModel model;
    private final Map<String, Control> controls = new HashMap<>();
    private final List<String> notifications = new ArrayList<>();
    private boolean closed;

    public FormView(FormShowParameter parameter, IFormView parentView) throws ReflectiveOperationException {
        this.parameter = parameter;
        this.parentView = parentView;
        this.model = new DataModel(parameter.getFormId(), plugins);
        String pluginClasses = EntityMetadataCache.meta(parameter.getFormId(), "plugin");
        for (String name : pluginClasses == null ? new String[0] : pluginClasses.split(",")) {
            AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(name.trim()).getDeclaredConstructor().newInstance();
            plugin.setView(this);
            plugins.add(plugin);
        }
        // Only these two events are fired; the platform also fires others, such as afterBindData.
        EventObject event = new EventObject(this);
        plugins.forEach(plugin -> plugin.registerListener(event));
        plugins.forEach(plugin -> plugin.afterCreateNewData(event));
    }

    public void click(String key) {
        EventObject event = new EventObject(getControl(key));
        plugins.stream().filter(plugin -> plugin.listensTo(key)).forEach(plugin -> plugin.click(event));
    }

    public void itemClick(String toolbarKey, String itemKey) {
        ItemClickEvent event = new ItemClickEvent(getControl(toolbarKey), itemKey);
        plugins.stream().filter(plugin -> plugin.listensTo(toolbarKey)).forEach(plugin -> plugin.itemClick(event));
    }

    public List<String> getNotifications() {
        return notifications;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    /** A reference field's control is a MulBasedataEdit, any other a plain Control. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        boolean reference = EntityMetadataCache.meta(parameter.getFormId(), "ref." + key) != null;
        return (T) controls.computeIfAbsent(key, k -> reference ? new MulBasedataEdit(k) : new Control(k));
    }

    @Override
    public void showSuccessNotification(String message) {
        notifications.add(message);
    }

    /** Nothing is relayed: the stand-in has no client to send actions to. */
    @Override
    public void sendFormAction(IFormView view) {
    }

    @Override
    public void close() {
        closed = true;
    }
}
