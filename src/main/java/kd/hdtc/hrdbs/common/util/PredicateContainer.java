/*
 * Collects predicates in order and reports whether any of them accepts a value; append returns the
 * container so calls can be chained.
 */
package kd.hdtc.hrdbs.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * 条件容器：持有多个条件，任一条件接受即可
 */
public class PredicateContainer<T> {

    private final List<Predicate<T>> predicateList = new ArrayList<>();

    public static <T> PredicateContainer<T> getInstance() {
        return new PredicateContainer<>();
    }

    public PredicateContainer<T> append(Predicate<T> predicate) {
        predicateList.add(predicate);
        return this;
    }

    /**
     * Returns false when no predicate has been appended; evaluation stops at the first predicate
     * that accepts.
     */
    public boolean anyMatch(T value) {
        return predicateList.stream().anyMatch(predicate -> predicate.test(value));
    }
}
