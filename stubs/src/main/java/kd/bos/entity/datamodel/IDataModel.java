/* Stand-in for the platform: the data model of an open form. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public interface IDataModel {
    Object getValue(String key);

    Object getValue(String key, int row);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    void beginInit();

    void endInit();

    int getEntryCurrentRowIndex(String entry);

    int getEntryRowCount(String entry);

    DynamicObjectCollection getEntryEntity(String entry);

    DynamicObject getEntryRowEntity(String entry, int row);

    DynamicObject getDataEntity();

    DynamicObjectType getDataEntityType();

    boolean getDataChanged();

    void setDataChanged(boolean changed);

    void deleteEntryData(String entry);
}
