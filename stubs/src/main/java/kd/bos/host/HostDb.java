package kd.bos.host;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.db.ResultSetHandler;

/**
 * Host platform stand-in: the host's one database (H2). Its JDBC URL is the setting
 * {@code hrdbs.host.db}, by default a fresh in-memory database. On first use it creates the
 * platform tables and deploys the forms found on the class path. Like the platform's database
 * layer, it takes date and time literals written without a blank ({@code {ts'2024-03-04 05:06:07'}}).
 */
public final class HostDb {

    public static final String URL_PROPERTY = "hrdbs.host.db";

    private static final Pattern DATE_TIME_ESCAPE = Pattern.compile("\\{(ts|d|t)'([0-9:. -]*)'}");

    private static Connection connection;

    private HostDb() {
    }

    public static synchronized Connection connection() {
        if (connection == null) {
            try {
                connection = DriverManager.getConnection(System.getProperty(URL_PROPERTY, "jdbc:h2:mem:host;DB_CLOSE_DELAY=-1"));
            } catch (SQLException ex) {
                throw new IllegalStateException(ex);
            }
            HostMeta.deployAll();
        }
        return connection;
    }

    /**
     * Closes the connection, so that a file database is written out.
     */
    public static synchronized void close() throws SQLException {
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    public static <T> T query(String sql, Object[] params, ResultSetHandler<T> handler) {
        try (PreparedStatement statement = prepare(sql, params); ResultSet resultSet = statement.executeQuery()) {
            return handler.handle(resultSet);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new IllegalStateException(ex.getMessage() + " in: " + sql, ex);
        }
    }

    /**
     * @return the rows, each a map from lower-cased column label to value
     */
    public static List<Map<String, Object>> query(String sql, Object... params) {
        return query(sql, params, resultSet -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            ResultSetMetaData metaData = resultSet.getMetaData();
            while (resultSet.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                    Object value = resultSet.getObject(i);
                    row.put(metaData.getColumnLabel(i).toLowerCase(Locale.ROOT),
                            value instanceof Clob ? ((Clob) value).getSubString(1, (int) ((Clob) value).length()) : value);
                }
                rows.add(row);
            }
            return rows;
        });
    }

    public static int update(String sql, Object... params) {
        try (PreparedStatement statement = prepare(sql, params)) {
            return statement.executeUpdate();
        } catch (SQLException ex) {
            throw new IllegalStateException(ex.getMessage() + " in: " + sql, ex);
        }
    }

    /**
     * Runs the statements of a script, each ending with ";" at the end of a line.
     *
     * @return the rows of each query in the script
     */
    public static List<List<Map<String, Object>>> runScript(String script) {
        List<List<Map<String, Object>>> results = new ArrayList<>();
        for (String statement : script.split(";\\s*(\\r?\\n|$)")) {
            if (statement.trim().toLowerCase(Locale.ROOT).startsWith("select")) {
                results.add(query(statement));
            } else if (!statement.trim().isEmpty()) {
                update(statement);
            }
        }
        return results;
    }

    public static boolean tableExists(String table) {
        return !query("SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE UPPER(TABLE_NAME) = ?", table.toUpperCase(Locale.ROOT)).isEmpty();
    }

    private static PreparedStatement prepare(String sql, Object[] params) throws SQLException {
        String text = DATE_TIME_ESCAPE.matcher(sql.trim()).replaceAll("{$1 '$2'}");
        PreparedStatement statement = connection().prepareStatement(text.endsWith(";") ? text.substring(0, text.length() - 1) : text);
        for (int i = 0; params != null && i < params.length; i++) {
            Object param = params[i];
            statement.setObject(i + 1, param instanceof Date && !(param instanceof Timestamp) ? new Timestamp(((Date) param).getTime()) : param);
        }
        return statement;
    }
}
