package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;

/**
 * Host platform stand-in: a form's data model over one entity object.
 */
public class AbstractFormDataModel implements IDataModel {

    private final MainEntityType type;
    private DynamicObject dataEntity;

    public AbstractFormDataModel(MainEntityType type) {
        this.type = type;
    }

    /**
     * Takes the object itself as the model's data.
     */
    @Override
    public void createNewData(DynamicObject dataEntity) {
        this.dataEntity = dataEntity == null ? new DynamicObject(type) : dataEntity;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public void setValue(String name, Object value) {
        dataEntity.set(name, value);
    }

    @Override
    public Object getValue(String name) {
        return dataEntity.get(name);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }
}
