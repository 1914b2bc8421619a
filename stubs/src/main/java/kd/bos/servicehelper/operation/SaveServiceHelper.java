package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostOrm;

/**
 * Host platform stand-in: saves entity objects, each by its own type.
 */
public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] objects) {
        return HostOrm.save(objects);
    }
}
