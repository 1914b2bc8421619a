package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.host.HostOrm;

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

    /**
     * A basedata field given an id gets the object of that id.
     */
    @Override
    public void setValue(String name, Object value) {
        IDataEntityProperty property = type.getProperties().get(name);
        if (property instanceof BasedataProp && value != null && !(value instanceof DynamicObject)) {
            MainEntityType baseType = EntityMetadataCache.getDataEntityType(((BasedataProp) property).getBaseEntityId());
            DynamicObject reference = baseType == null ? null : HostOrm.load(baseType, value);
            if (reference != null) {
                dataEntity.set(name, reference);
                return;
            }
        }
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

    /**
     * Appends a row to the entry for each row of the setter.
     */
    public void batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        for (Object[] values : setter.getRows()) {
            DynamicObject row = entry.addNew();
            for (int i = 0; i < values.length; i++) {
                // In this stub every value is stored as its toString text (null stays null),
                // whatever type the field has, unlike the platform's model, which does not turn
                // typed values such as numbers or dates into text.
                row.set(setter.getFields().get(i), values[i] == null ? null : values[i].toString());
            }
        }
    }
}
