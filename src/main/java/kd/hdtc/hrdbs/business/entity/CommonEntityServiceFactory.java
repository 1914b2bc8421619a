/*
 * Returns a new entity service bound to the given entity number on each call, by delegating to
 * CommonEntityServiceImpl.create.
 */
package kd.hdtc.hrdbs.business.entity;

import kd.hdtc.hrdbs.business.entity.impl.CommonEntityServiceImpl;

public class CommonEntityServiceFactory {

    public static IBaseEntityService getEntityService(String entityNumber) {
        return CommonEntityServiceImpl.create(entityNumber);
    }
}
