package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.MuliLangTextProp;

/**
 * Host platform stand-in: an entity object, the values of its type's properties by name. A
 * referenced object's id is readable under {@code <name>_id}.
 */
public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof DynamicCollectionProperty) {
                values.put(property.getName(), new DynamicObjectCollection(
                        ((DynamicCollectionProperty) property).getDynamicCollectionItemPropertyType(), this));
            }
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object getPkValue() {
        return type.getPrimaryKey() == null ? null : get(type.getPrimaryKey().getName());
    }

    public Object get(String name) {
        IDataEntityProperty property = type.getProperties().get(name);
        if (property == null) {
            IDataEntityProperty complex = refIdOwner(name);
            Object reference = values.get(complex.getName());
            return reference instanceof DynamicObject ? ((DynamicObject) reference).getPkValue() : reference;
        }
        return values.get(property.getName());
    }

    public void set(String name, Object value) {
        IDataEntityProperty property = type.getProperties().get(name);
        if (property == null) {
            values.put(refIdOwner(name).getName(), value);
            return;
        }
        Object stored = value;
        if (property instanceof MuliLangTextProp && !(value instanceof OrmLocaleValue) && value != null) {
            OrmLocaleValue localeValue = new OrmLocaleValue();
            if (value instanceof Map) {
                ((Map<?, ?>) value).forEach((lang, text) -> localeValue.put(String.valueOf(lang), (String) text));
            } else {
                localeValue.setLocaleValue(String.valueOf(value));
            }
            stored = localeValue;
        }
        values.put(property.getName(), stored);
    }

    private IDataEntityProperty refIdOwner(String name) {
        if (name.endsWith("_id")) {
            IDataEntityProperty owner = type.getProperties().get(name.substring(0, name.length() - 3));
            if (owner instanceof DynamicComplexProperty) {
                return owner;
            }
        }
        throw new IllegalArgumentException("entity " + type.getName() + " has no property " + name);
    }

    public String getString(String name) {
        Object value = get(name);
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().isEmpty() ? 0L : Long.parseLong(value.toString().trim());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value instanceof Boolean ? (Boolean) value : "1".equals(String.valueOf(value)) || "true".equals(String.valueOf(value));
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        return value == null ? BigDecimal.ZERO : new BigDecimal(value.toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
