// Stand-in of the host platform: the base of a form plug-in; the form engine hands it the view and
// relays the events of the keys that it listens to.
package kd.bos.form.plugin;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;

public abstract class AbstractFormPlugin {
    private IFormView view;
    private final Set<String> listenedKeys = new HashSet<>();

    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public <T extends Control> T getControl(String key) {
        return view.getControl(key);
    }

    public void addClickListeners(String... keys) {
        listenedKeys.addAll(Arrays.asList(keys));
    }

    /**
     * Shares one set with click listeners, so either registration gets both events; the platform
     * separates them.
     */
    public void addItemClickListeners(String... keys) {
        listenedKeys.addAll(Arrays.asList(keys));
    }

    public boolean listensTo(String key) {
        return listenedKeys.contains(key);
    }

    public void registerListener(EventObject e) {
    }

    public void afterCreateNewData(EventObject e) {
    }

    public void click(EventObject evt) {
    }

    public void itemClick(ItemClickEvent evt) {
    }

    public void propertyChanged(PropertyChangedArgs e) {
    }
}
