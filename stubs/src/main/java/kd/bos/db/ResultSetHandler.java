package kd.bos.db;

import java.sql.ResultSet;

/**
 * Host platform stand-in: reads the result of a query.
 */
@FunctionalInterface
public interface ResultSetHandler<T> {

    T handle(ResultSet resultSet) throws Exception;
}
