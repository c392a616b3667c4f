// Stand-in of the host platform: the data of an open form, as its plug-ins see it.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {

    Object getValue(String name);

    Object getValue(String name, int rowIndex);

    void setValue(String name, Object value);

    void setValue(String name, Object value, int rowIndex);

    DynamicObjectCollection getEntryEntity(String entryName);

    void createNewEntryRow(String entryName);

    void batchCreateNewEntryRow(String entryName, int rowCount);

    void deleteEntryData(String entryName);
}
