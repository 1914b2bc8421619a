package kd.bos.metadata.entity;

/**
 * Host platform stand-in: the business settings of a query.
 */
public class BusinessControl {

    private final boolean enableImport;

    public BusinessControl(boolean enableImport) {
        this.enableImport = enableImport;
    }

    public boolean isEnableImport() {
        return enableImport;
    }
}
