package kd.bos.metadata;

/**
 * Host platform stand-in: metadata kept under an id, signed by the ISV it belongs to.
 */
public abstract class AbstractMetadata {

    private String id;
    private String isvSign;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIsvSign() {
        return isvSign;
    }

    public void setIsvSign(String isvSign) {
        this.isvSign = isvSign;
    }
}
