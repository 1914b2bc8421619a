/*
 * Concrete entity service with no behaviour beyond AbstractBaseEntityService; the constructor is
 * private, so instances come only from create, which returns a new one on each call.
 */
package kd.hdtc.hrdbs.business.entity.impl;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

public class CommonEntityServiceImpl extends AbstractBaseEntityService {

	private static final Log LOG = LogFactory.getLog(CommonEntityServiceImpl.class);

	private CommonEntityServiceImpl(String entityNumber) {
		super(entityNumber);
	}

	public static IBaseEntityService create(String entityNumber) {
        return new CommonEntityServiceImpl(entityNumber);
    }
}
