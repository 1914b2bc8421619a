package kd.bos.entity;

/**
 * Host platform stand-in: the type of a basedata entity, which has a number and a name property.
 */
public class BasedataEntityType extends MainEntityType {

    private String numberProperty;
    private String nameProperty;

    public BasedataEntityType(String name) {
        super(name);
    }

    public String getNumberProperty() {
        return numberProperty;
    }

    public void setNumberProperty(String numberProperty) {
        this.numberProperty = numberProperty;
    }

    public String getNameProperty() {
        return nameProperty;
    }

    public void setNameProperty(String nameProperty) {
        this.nameProperty = nameProperty;
    }
}
