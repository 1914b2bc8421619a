package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Host platform stand-in: the data a form shows, one entity object.
 */
public interface IDataModel {

    void createNewData(DynamicObject dataEntity);

    DynamicObject getDataEntity();

    void setValue(String name, Object value);

    Object getValue(String name);

    DynamicObjectCollection getEntryEntity(String entryKey);
}
