package kd.bos.isv;

/**
 * Host platform stand-in: an ISV (the developer a piece of metadata belongs to).
 */
public class ISVInfo {

    private final String id;

    public ISVInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
