package kd.bos.servicehelper.operation;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.host.HostOrm;
import kd.bos.orm.query.QFilter;

/**
 * Host platform stand-in: deletes the entity objects that filters select.
 */
public class DeleteServiceHelper {

    public static int delete(String entityName, QFilter[] filters) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        return HostOrm.delete(type, HostOrm.ids(type, filters, null, 0, -1));
    }
}
