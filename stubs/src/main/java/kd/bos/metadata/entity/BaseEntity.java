package kd.bos.metadata.entity;

import java.util.Map;

/**
 * Host platform stand-in: the root item of a basedata entity, naming its number and name fields.
 */
public class BaseEntity extends Entity {

    public BaseEntity(Map<String, Object> item) {
        super(item);
    }

    public String getNumberFieldId() {
        return (String) get("NumberFieldId");
    }

    public String getNameFieldId() {
        return (String) get("NameFieldId");
    }
}
