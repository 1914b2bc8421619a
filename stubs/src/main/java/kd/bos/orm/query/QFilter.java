package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Host platform stand-in: a condition on an entity property ({@code =}, {@code <>}, {@code >},
 * {@code <}, {@code >=}, {@code <=}, {@code like}, {@code in}, {@code not in}), joined to others
 * with {@code and}.
 */
public class QFilter {

    public static final String equals = "=";
    public static final String in = "in";
    public static final String like = "like";

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public List<QFilter> getAnds() {
        return Collections.unmodifiableList(ands);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + " " + value);
        ands.forEach(filter -> text.append(" and ").append(filter));
        return text.toString();
    }
}
