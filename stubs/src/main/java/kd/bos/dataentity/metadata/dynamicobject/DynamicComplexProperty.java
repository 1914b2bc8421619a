package kd.bos.dataentity.metadata.dynamicobject;

/**
 * Host platform stand-in: a property referring to one object of another type; its id is also
 * readable under {@code <name>_id}.
 */
public class DynamicComplexProperty extends DynamicProperty {

    public DynamicObjectType getComplexType() {
        return null;
    }

    public String getRefIdPropName() {
        return getName() + "_id";
    }
}
