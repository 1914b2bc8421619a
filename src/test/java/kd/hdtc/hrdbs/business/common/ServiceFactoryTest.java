/*
 * Checks the lookup in ServiceFactory: each interface in SERVICES must resolve to an object that
 * implements it. A lookup by simple name must give equal results when repeated, and an unknown
 * name must throw. Adding an interface to SERVICES is enough to bring it under the first test.
 */
package kd.hdtc.hrdbs.business.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import kd.hdtc.hrdbs.business.application.external.IBizAppDomainService;
import kd.hdtc.hrdbs.business.application.external.entity.IBizAppEntityService;
import kd.hdtc.hrdbs.business.application.external.entity.IBizCloudEntityService;
import kd.hdtc.hrdbs.business.application.external.entity.ICtsQueryDynSourceEntityService;
import kd.hdtc.hrdbs.business.application.external.entity.IFormDesignEntityService;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicQueryApplicationService;
import kd.hdtc.hrdbs.business.application.service.rule.IRuleParseApplicationService;
import kd.hdtc.hrdbs.business.domain.metadata.IDynamicMetadataDomainService;
import kd.hdtc.hrdbs.business.domain.metadata.IDynamicQueryDomainService;
import kd.hdtc.hrdbs.business.domain.metadata.IMetaDataPresetDataDomainService;
import kd.hdtc.hrdbs.business.domain.metadata.IMetadataLogDomainService;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IBizUnitEntityService;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IMetadataCreateLogEntityService;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IMetadataEntityService;
import kd.hdtc.hrdbs.business.domain.rule.IRuleParseDomainService;
import kd.hdtc.hrdbs.business.entity.IBaseCommonDomainService;

public class ServiceFactoryTest {

    /**
     * Every service interface in the build.
     */
    private static final List<Class<?>> SERVICES = Arrays.asList(
            IRuleParseApplicationService.class,
            IRuleParseDomainService.class,
            IBizAppDomainService.class,
            IBizAppEntityService.class,
            IBizCloudEntityService.class,
            ICtsQueryDynSourceEntityService.class,
            IFormDesignEntityService.class,
            IBizUnitEntityService.class,
            IMetadataCreateLogEntityService.class,
            IMetadataLogDomainService.class,
            IBaseCommonDomainService.class,
            IDynamicMetadataApplicationService.class,
            IDynamicMetadataDomainService.class,
            IMetadataEntityService.class,
            IDynamicQueryApplicationService.class,
            IDynamicQueryDomainService.class,
            IMetaDataPresetDataDomainService.class);

    @Test
    public void everyServiceHasItsImplementation() {
        for (Class<?> service : SERVICES) {
            // The interface name is the failure message, so a broken entry is named in the report;
            // isInstance is false for null, so a lookup that returns null also fails here.
            assertTrue(service.getName(), service.isInstance(ServiceFactory.getService(service)));
        }
        // Lookup by simple name rather than by class; assertEquals only needs the two results to
        // be equal, so it passes for one shared instance and for two equal objects alike.
        assertEquals(ServiceFactory.getService("IRuleParseDomainService"),
                ServiceFactory.getService("IRuleParseDomainService"));
    }

    /**
     * Any RuntimeException subclass satisfies this, so the test does not pin the exact exception
     * type thrown for an unknown name.
     */
    @Test(expected = RuntimeException.class)
    public void unknownServiceFails() {
        ServiceFactory.getService("INoSuchService");
    }
}
