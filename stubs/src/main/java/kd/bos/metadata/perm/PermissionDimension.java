package kd.bos.metadata.perm;

import java.util.Map;

/**
 * Host platform stand-in: the data dimensions a query's permissions use, read from its stored
 * metadata.
 */
public class PermissionDimension {

    private final Map<String, Object> item;

    public PermissionDimension(Map<String, Object> item) {
        this.item = item;
    }

    private String text(String name) {
        Object value = item.get(name);
        return value == null ? null : value.toString();
    }

    public String getDimension() {
        return text("DimensionControl");
    }

    public String getDataDimensionField() {
        return text("DataDimensionField");
    }

    public String getDataDimension() {
        return text("DataDimension");
    }

    public String getDataAssistDimensionField() {
        return text("DataAssistDimensionField");
    }

    public String getDataAssistDimension() {
        return text("DataAssistDimension");
    }

    public String getPublishApps() {
        return text("PublishApps");
    }
}
