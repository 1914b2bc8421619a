package kd.bos.metadata;

/**
 * Host platform stand-in: metadata kept under an id.
 */
public abstract class AbstractMetadata {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
