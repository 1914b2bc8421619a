package kd.bos.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Host platform stand-in: builds a statement's text and its parameters.
 */
public class SqlBuilder {

    private final StringBuilder text = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    public SqlBuilder append(String sql, Object... values) {
        text.append(sql);
        Collections.addAll(params, values);
        return this;
    }

    /**
     * Appends {@code field IN (?,...)} with one parameter per value.
     */
    public SqlBuilder appendIn(String field, Object[] values) {
        text.append(' ').append(field).append(" IN (");
        for (int i = 0; i < values.length; i++) {
            text.append(i == 0 ? "?" : ",?");
        }
        text.append(values.length == 0 ? "NULL)" : ")");
        Collections.addAll(params, values);
        return this;
    }

    public String getSQL() {
        return text.toString();
    }

    public Object[] getParams() {
        return params.toArray();
    }
}
