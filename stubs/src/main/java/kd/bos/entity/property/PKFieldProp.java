package kd.bos.entity.property;

/**
 * Host platform stand-in: a field that can be a table's primary key.
 */
public class PKFieldProp extends FieldProp {

    private boolean primaryKey;

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }
}
