package kd.bos.metadata.dao;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.metadata.AbstractElement;

/**
 * Host platform stand-in: writes metadata elements as maps, the way the designer keeps them.
 */
public class MetadataSerializer {

    public MetadataSerializer(String modelType) {
    }

    public Map<String, Object> serializeToMap(Object element) {
        return new LinkedHashMap<>(((AbstractElement) element).getItem());
    }
}
