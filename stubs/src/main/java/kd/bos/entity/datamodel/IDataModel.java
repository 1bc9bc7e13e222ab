// Stand-in for the form platform (kd.bos): the data of an open form, its header fields and entry
// rows (kept by kd.bos.host.HostModel).
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDataModel {

    Object getValue(String key);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntries);

    int getEntryRowCount(String entry);

    int getEntryCurrentRowIndex(String entry);

    DynamicObject getEntryRowEntity(String entry, int row);

    void deleteEntryData(String entry);

    void deleteEntryRows(String entry, int[] rows);

    void beginInit();

    void endInit();

    void batchCreateNewEntryRow(String entry, TableValueSetter values);
}
