package kd.bos.entity.mulentities;

/**
 * Host platform stand-in: one row of a query condition: left item, compare operator, right item.
 */
public class QSConditionRow {

    private String id;
    private Object leftItem;
    private String compareOp;
    private Object rightItem;
    private String rightParenthesis;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Object getLeftItem() {
        return leftItem;
    }

    public void setLeftItem(Object leftItem) {
        this.leftItem = leftItem;
    }

    public String getCompareOp() {
        return compareOp;
    }

    public void setCompareOp(String compareOp) {
        this.compareOp = compareOp;
    }

    public Object getRightItem() {
        return rightItem;
    }

    public void setRightItem(Object rightItem) {
        this.rightItem = rightItem;
    }

    public String getRightParenthesis() {
        return rightParenthesis;
    }

    public void setRightParenthesis(String rightParenthesis) {
        this.rightParenthesis = rightParenthesis;
    }
}
