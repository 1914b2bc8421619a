package kd.hr.hbp.common.util;

import kd.bos.algo.DataSet;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.host.HostDb;

/**
 * Host platform stand-in: runs queries on the host database.
 */
public class HRDBUtil {

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        // route is ignored; the platform picks the database by it.
        return new DataSet(HostDb.query(sql, params));
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return HostDb.query(sql, params, handler);
    }
}
