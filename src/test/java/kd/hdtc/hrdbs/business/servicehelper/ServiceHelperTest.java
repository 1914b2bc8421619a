package kd.hdtc.hrdbs.business.servicehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import kd.bos.host.HostDb;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;

public class ServiceHelperTest {

    /**
     * A service an app exposes.
     */
    public static class EchoService {

        /**
         * Repeats text the given number of times, e.g. ("ab", 2) gives "abab"; zero or a negative
         * count gives the empty string, and a null count throws on unboxing.
         */
        public String echo(String text, Integer times) {
            StringBuilder result = new StringBuilder();
            for (int i = 0; i < times; i++) {
                result.append(text);
            }
            return result.toString();
        }
    }

    @Test
    public void numberAndNameFieldsOfEntity() {
        assertEquals("number", AdaptorMetadataCacheHelper.getEntityNumberFieldName("bos_devportal_bizcloud"));
        assertEquals("name", AdaptorMetadataCacheHelper.getEntityNameFieldName("bos_devportal_bizcloud"));
        // The number lookup above is expected to leave its answer in this cache, keyed by entity
        // number and field name joined by a dot.
        assertEquals("number", CacheServiceHelper.getAppCache("HRDI_ADAPTOR_METADATA_CACHE", "bos_devportal_bizcloud.number", String.class));
        // An entity with no number field gives null, not an exception.
        assertNull(AdaptorMetadataCacheHelper.getEntityNumberFieldName("hrdbs_metadatacreatelog"));
    }

    @Test
    public void appCachePutGetRemove() {
        CacheServiceHelper.putAppCache("sh_app", "key", "value");
        assertEquals("value", CacheServiceHelper.getAppCache("sh_app", "key", String.class));
        CacheServiceHelper.removeAppCache("sh_app", "key");
        // After removal the key reads back as null, the same as a key never set.
        assertNull(CacheServiceHelper.getAppCache("sh_app", "key", String.class));
    }

    @Test(expected = HRDBSBizException.class)
    public void emptyCacheKeyFails() {
        // An empty key is refused with HRDBSBizException rather than read as a miss.
        CacheServiceHelper.getAppCache("sh_app", "", String.class);
    }

    @Test
    public void servicesOfOtherAppsAreCalled() {
        // Gives cloud sh_c two apps whose ISV values differ, and these app numbers match the
        // registrations below.
        HostDb.update("INSERT INTO t_meta_bizapp (fid, fnumber, fbizcloudid, fisv) VALUES ('sh_a1', 'sh_kd', 'sh_c', 'kingdee'),"
                + " ('sh_a2', 'sh_isv', 'sh_c', 'isv_b')");
        DispatchServiceHelper.register("isc", "iscb", "echo", new EchoService());
        DispatchServiceHelper.register("sh_c", "sh_kd", "echo", new EchoService());
        DispatchServiceHelper.register("sh_c", "sh_isv", "echo", new EchoService());
        // The trailing arguments reach echo in order, so "ab" with 2 gives "abab", "x" with 3
        // gives "xxx" and "y" with 1 gives "y".
        assertEquals("abab", MSServiceHelper.invokeIscbService("echo", "echo", "ab", 2));
        assertEquals("xxx", MSServiceHelper.invokeCommonService("sh_c", "sh_kd", "echo", "echo", "x", 3));
        assertEquals("y", MSServiceHelper.invokeCommonService("sh_c", "sh_isv", "echo", "echo", "y", 1));
    }
}
