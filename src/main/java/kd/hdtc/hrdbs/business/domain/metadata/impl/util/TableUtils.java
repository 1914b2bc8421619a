/*
 * Builds and runs guarded DDL against the database named by a route key. Each public method fills
 * one of three SQL templates with an upper-cased table and field name through getSql, runs it with
 * DB.execute and returns its boolean result. The templates check the KSQL catalog views first, so
 * creating an index that exists, or dropping a column or table that is missing, is skipped rather
 * than failing.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.util;

import com.google.common.collect.Maps;

import java.util.Locale;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.hdtc.hrdbs.common.util.StringUtils;

public class TableUtils {

    /**
     * The index statement puts a T_ prefix on the table name, while the two drop templates use the
     * name as given.
     */
    private static final String INDEX_SQL = "IF NOT EXISTS (SELECT 1 FROM KSQL_INDEXES WHERE KSQL_INDNAME = 'IDX_{table}_{field}') CREATE INDEX IDX_{table}_{field} ON T_{table} ( {field} );";

    private static final String DROP_SQL = "IF EXISTS (SELECT 1 FROM KSQL_USERCOLUMNS WHERE KSQL_COL_TABNAME = '{table}' AND KSQL_COL_NAME ='{field}') \n ALTER TABLE {table} DROP COLUMN {field};";

    private static final String DROP_TABLE_SQL = "IF EXISTS (SELECT 1 FROM KSQL_USERTABLES WHERE KSQL_TABNAME = '{table}')  DROP TABLE {table}";

    public static boolean addIndexOnTable(final String dbRouteKey, final String tableName, final String fieldName) {
        final SqlBuilder sqlBuilder = new SqlBuilder().append(getSql(tableName, fieldName, INDEX_SQL), new Object[0]);
        return DB.execute(new DBRoute(dbRouteKey), sqlBuilder);
    }

    public static boolean dropTableColumn(final String dbRouteKey, final String tableName, final String fieldName) {
        final SqlBuilder sqlBuilder = new SqlBuilder().append(getSql(tableName, fieldName, DROP_SQL), new Object[0]);
        return DB.execute(new DBRoute(dbRouteKey), sqlBuilder);
    }

    private static String getSql(final String tableName, final String fieldName, final String symbolSql) {
        final Map<String, String> paramMap = Maps.newHashMapWithExpectedSize(2);
        // Locale.ROOT keeps upper-casing independent of the server's locale, so "hr_emp" becomes
        // "HR_EMP" on any machine.
        paramMap.put("table", tableName.toUpperCase(Locale.ROOT));
        paramMap.put("field", fieldName.toUpperCase(Locale.ROOT));
        return StringUtils.replaceHold(symbolSql, paramMap);
    }

    public static boolean dropTable(final String dbRouteKey, final String tableName) {
        // A table drop has no column, so an empty string fills the field slot that this template
        // does not use.
        return DB.execute(new DBRoute(dbRouteKey),
                getSql(tableName, "", DROP_TABLE_SQL));
    }
}
