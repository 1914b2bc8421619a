package kd.bos.algo;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Host platform stand-in: one row of a data set.
 */
public class Row {

    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(int index) {
        return new ArrayList<>(values.values()).get(index);
    }

    public Object get(String column) {
        return values.get(column.toLowerCase(Locale.ROOT));
    }

    public String getString(String column) {
        Object value = get(column);
        return value == null ? null : value.toString();
    }
}
