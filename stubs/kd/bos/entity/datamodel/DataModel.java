// Stand-in of the host platform: the form engine's model, with head values and entry rows. The form's
// metadata names its reference fields ("<form>.ref.<field>=<entity>") and the entry of each entry field
// ("<form>.entryfield.<field>=<entry>"). setValue loads referenced rows and tells the plug-ins.
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import static kd.bos.entity.EntityMetadataCache.meta;

public class DataModel implements IDataModel {
    private final String formId;
    private final List<AbstractFormPlugin> plugins;
    private final Map<String, Object> head = new HashMap<>();
    private final Map<String, DynamicObjectCollection> entries = new HashMap<>();

    public DataModel(String formId, List<AbstractFormPlugin> plugins) {
        this.formId = formId;
        this.plugins = plugins;
    }

    @Override
    public Object getValue(String name) {
        return head.get(name);
    }

    @Override
    public Object getValue(String name, int rowIndex) {
        return getEntryEntity(meta(formId, "entryfield." + name)).get(rowIndex).get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        setValue(name, value, -1);
    }

    /** A reference field given an id holds the referenced row; given an array of ids, rows holding each in fbasedataId. */
    @Override
    public void setValue(String name, Object value, int rowIndex) {
        String reference = meta(formId, "ref." + name);
        if (reference != null && value instanceof Object[]) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            for (Object id : (Object[]) value) {
                DynamicObject row = new DynamicObject(name, false);
                row.set("fbasedataId", load(reference, id));
                rows.add(row);
            }
            value = rows;
        } else if (reference != null && value != null && !(value instanceof DynamicObject)) {
            value = load(reference, value);
        }
        if (rowIndex < 0) {
            head.put(name, value);
        } else {
            getEntryEntity(meta(formId, "entryfield." + name)).get(rowIndex).set(name, value);
        }
        PropertyChangedArgs args = new PropertyChangedArgs(new FieldProp(name), new ChangeData[]{new ChangeData(value)});
        plugins.forEach(plugin -> plugin.propertyChanged(args));
    }

    private static DynamicObject load(String entityName, Object id) {
        DynamicObject[] rows = BusinessDataServiceHelper.load(entityName, "id", new QFilter("id", "=", id).toArray());
        return rows.length == 0 ? null : rows[0];
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryName) {
        return entries.computeIfAbsent(entryName, k -> new DynamicObjectCollection());
    }

    @Override
    public void createNewEntryRow(String entryName) {
        // Adds an empty row and returns nothing, unlike the platform's createNewEntryRow, which
        // returns the new row's index.
        getEntryEntity(entryName).add(new DynamicObject(entryName, false));
    }

    @Override
    public void batchCreateNewEntryRow(String entryName, int rowCount) {
        // Returns nothing, where the platform's batchCreateNewEntryRow returns the indexes of the
        // new rows.
        for (int i = 0; i < rowCount; i++) {
            createNewEntryRow(entryName);
        }
    }

    @Override
    public void deleteEntryData(String entryName) {
        getEntryEntity(entryName).clear();
    }
}
