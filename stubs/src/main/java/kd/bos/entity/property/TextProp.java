package kd.bos.entity.property;

/**
 * Host platform stand-in: a text field.
 */
public class TextProp extends FieldProp {

    private int maxLenth;

    public int getMaxLenth() {
        return maxLenth;
    }

    public void setMaxLenth(int maxLenth) {
        this.maxLenth = maxLenth;
    }
}
