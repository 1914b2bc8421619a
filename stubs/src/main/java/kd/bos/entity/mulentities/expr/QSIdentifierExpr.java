package kd.bos.entity.mulentities.expr;

/**
 * Host platform stand-in: an expression of a query condition, as its text.
 */
public class QSIdentifierExpr {

    private final String expr;

    public QSIdentifierExpr(String expr) {
        this.expr = expr;
    }

    public String getExpr() {
        return expr;
    }

    @Override
    public String toString() {
        return expr;
    }
}
