/*
 * Gathers QFilter objects in order through chained append calls and returns them as an array from
 * build.
 */
package kd.hdtc.hrdbs.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 过滤条件构建器
 */
public class QFilterBuilder {

    private final List<QFilter> filterList = new ArrayList<>();

    public QFilterBuilder append(QFilter filter) {
        filterList.add(filter);
        return this;
    }

    /**
     * Each call returns a new array; an empty builder gives a zero-length array.
     */
    public QFilter[] build() {
        return filterList.toArray(new QFilter[0]);
    }
}
