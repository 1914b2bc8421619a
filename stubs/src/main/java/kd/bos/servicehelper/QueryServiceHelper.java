package kd.bos.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.host.HostOrm;
import kd.bos.orm.query.QFilter;

/**
 * Host platform stand-in: queries flat rows of entity fields.
 */
public class QueryServiceHelper {

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return new DataSet(HostOrm.rows(HostOrm.load(EntityMetadataCache.getDataEntityType(entityName), filters, orderBy, 0, -1),
                selectFields));
    }
}
