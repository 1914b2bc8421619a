package kd.bos.db;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.SqlParameter;
import kd.bos.host.HostDb;

/**
 * Host platform stand-in: runs statements on the host database. Like the platform's DB layer, it
 * takes the platform's drop-table text ({@code IF EXISTS (... KSQL_USERTABLES ...) DROP TABLE t}).
 */
public class DB {

    private static final Pattern KSQL_DROP_TABLE = Pattern.compile(
            "(?is)\\s*IF\\s+EXISTS\\s*\\(\\s*SELECT\\s+1\\s+FROM\\s+KSQL_USERTABLES\\s+WHERE[^)]*\\)\\s*DROP\\s+TABLE\\s+(\\w+)\\s*;?\\s*");

    public static boolean execute(DBRoute route, String sql) {
        return execute(route, sql, new Object[0]);
    }

    /**
     * This stub ignores the route and runs every statement on the one host database, unlike the
     * platform, which runs it on the database the route names.
     */
    public static boolean execute(DBRoute route, String sql, Object[] params) {
        Matcher matcher = KSQL_DROP_TABLE.matcher(sql);
        HostDb.update(matcher.matches() ? "DROP TABLE IF EXISTS " + matcher.group(1) : sql, params);
        return true;
    }

    public static boolean execute(DBRoute route, SqlBuilder sqlBuilder) {
        return execute(route, sqlBuilder.getSQL(), sqlBuilder.getParams());
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return HostDb.query(sql, new Object[0], handler);
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return HostDb.query(sql, params, handler);
    }

    public static <T> T query(DBRoute route, String sql, SqlParameter[] params, ResultSetHandler<T> handler) {
        Object[] values = new Object[params.length];
        for (int i = 0; i < params.length; i++) {
            values[i] = params[i].getValue();
        }
        return HostDb.query(sql, values, handler);
    }

    public static <T> T query(DBRoute route, SqlBuilder sqlBuilder, ResultSetHandler<T> handler) {
        return HostDb.query(sqlBuilder.getSQL(), sqlBuilder.getParams(), handler);
    }
}
