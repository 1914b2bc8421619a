package kd.bos.entity.mulentities.expr;

/**
 * Host platform stand-in: a property of an entity of a query, as one side of a condition.
 */
public class QSPropExpr {

    private final String entityAlias;
    private final String propName;

    public QSPropExpr(String entityAlias, String propName) {
        this.entityAlias = entityAlias;
        this.propName = propName;
    }

    public String getEntityAlias() {
        return entityAlias;
    }

    public String getPropName() {
        return propName;
    }

    @Override
    public String toString() {
        return propName;
    }
}
