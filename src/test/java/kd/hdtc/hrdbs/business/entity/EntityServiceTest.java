/*
 * Exercises the generic entity service for the metadata creation log, and the common domain
 * service, which takes the entity number on each call. The tests cover saving, querying by id or
 * filter, sorting, paging, counting, deleting, running named operations and loading basedata. Each
 * test uses its own objnumber prefix (es_, cs_, op_), so a filter such as es_% only sees that
 * test's rows.
 */
package kd.hdtc.hrdbs.business.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostDb;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;

public class EntityServiceTest {

    private static final String LOG = "hrdbs_metadatacreatelog";

    private final IBaseCommonDomainService commonService = ServiceFactory.getService(IBaseCommonDomainService.class);

    /**
     * Builds an unsaved log row; the status is set as a string.
     */
    private static DynamicObject newLog(IBaseEntityService service, String number, String status) {
        DynamicObject log = service.generateEmptyDynamicObject();
        log.set("objnumber", number);
        log.set("operatestatus", status);
        return log;
    }

    private static List<String> numbers(DynamicObject[] objects) {
        return Stream.of(objects).map(object -> object.getString("objnumber")).collect(Collectors.toList());
    }

    @Test
    public void entityServiceKeepsAndFindsObjects() {
        IBaseEntityService service = CommonEntityServiceFactory.getEntityService(LOG);
        Object id = service.save(newLog(service, "es_a", "1"));
        Object[] ids = service.save(new DynamicObject[]{newLog(service, "es_b", "2"), newLog(service, "es_c", "2")});
        QFilter mine = new QFilter("objnumber", "like", "es_%");

        assertEquals("es_a", service.query("objnumber", id).getString("objnumber"));
        assertEquals("es_a", service.queryOne("objnumber", id).getString("objnumber"));
        // The array save is expected to return ids in input order, so the query by those ids
        // yields es_b then es_c.
        assertEquals(Arrays.asList("es_b", "es_c"), numbers(service.query("objnumber", ids)));
        assertEquals(Arrays.asList("es_c", "es_b", "es_a"), numbers(service.query("objnumber", mine.toArray(), "objnumber desc")));
        assertEquals(Collections.singletonList("es_a"), numbers(service.query("objnumber", mine.toArray(), "objnumber", 1)));
        // Over the ascending order a, b, c, the arguments 1 and 1 are expected to give one row,
        // es_b, the second.
        assertEquals("es_b", numbers(service.queryPageCollection("objnumber", mine.toArray(), "objnumber", 1, 1)).get(0));
        assertEquals("es_c", service.queryOne("objnumber", mine.toArray(), "objnumber desc").getString("objnumber"));
        assertEquals(3, service.count(mine.toArray()));
        assertTrue(service.isExists(new QFilter("objnumber", "=", "es_b")));
        assertEquals("2", service.queryOriginalOne("operatestatus", new QFilter("objnumber", "=", "es_c").toArray()).getString("operatestatus"));
        assertEquals(3, service.queryOriginalList("id,objnumber", mine.toArray(), "objnumber").size());
        // Two rows have status 2, so the map built from them has two entries.
        assertEquals(2, service.getMapFromCache("objnumber", new QFilter("operatestatus", "=", "2").toArray()).size());
        assertEquals(new HashSet<>(Arrays.asList(ids)), Stream.of(service.loadDynamicObjectArray(
                new QFilter("operatestatus", "=", "2").and("objnumber", "like", "es_%").toArray())).map(DynamicObject::getPkValue).collect(Collectors.toSet()));

        service.delete(id);
        assertNull(service.queryOriginalOne("id", id));
        // deleteByFilter returns how many rows it removed; after the three deletes no es_ row is
        // left, so the test leaves no data behind.
        assertEquals(1, service.deleteByFilter(new QFilter("objnumber", "=", "es_b").toArray()));
        service.delete(new Object[]{ids[1]});
        assertEquals(0, service.count(mine.toArray()));
    }

    @Test
    public void commonServiceNamesItsEntityEachCall() {
        DynamicObject log = commonService.generateEmptyDynamicObject(LOG);
        log.set("objnumber", "cs_a");
        DynamicObject other = commonService.generateEmptyDynamicObject(LOG);
        other.set("objnumber", "cs_b");
        commonService.save(Arrays.asList(log, other));
        QFilter mine = new QFilter("objnumber", QFilter.in, Arrays.asList("cs_a", "cs_b"));

        // The ids are read from the objects themselves, so save is expected to write primary keys
        // back into them; the query by id below casts one to Long.
        assertEquals("cs_a", commonService.queryOneById(LOG, "objnumber", log.getPkValue()).getString("objnumber"));
        assertEquals(2, commonService.queryByFilter(LOG, "id", mine.toArray()).length);
        assertEquals(2, commonService.count(LOG, mine.toArray()));
        assertEquals(1, commonService.query(LOG, "id", Collections.singleton((Long) other.getPkValue())).size());
        // Two rows match, and the arguments 1 and 1 are expected to yield a single row.
        assertEquals(1, commonService.queryPageCollection(LOG, "id", mine.toArray(), 1, 1).length);
    }

    @Test
    public void operationRunsOrFails() {
        DynamicObject log = commonService.generateEmptyDynamicObject(LOG);
        log.set("objnumber", "op_a");
        assertTrue(commonService.executeOperate("save", LOG, Collections.singletonList(log)).isSuccess());
        assertNotNull(commonService.queryOneById(LOG, "id", log.getPkValue()));
        // The delete result is not checked; the row's absence is checked by querying its id.
        commonService.executeOperate("delete", LOG, Collections.singletonList(log));
        assertNull(commonService.queryOneById(LOG, "id", log.getPkValue()));
        // An operation the entity does not define is expected to throw HRDBSBizException with the
        // operation name in its message, and to leave the data as it was.
        try {
            commonService.executeOperate("audit", LOG, Collections.singletonList(log));
            fail();
        } catch (HRDBSBizException ex) {
            assertTrue(ex.getMessage().contains("audit"));
        }
        assertNull(commonService.queryOneById(LOG, "id", log.getPkValue()));
    }

    @Test
    public void baseDataFoundByNumberOrById() {
        HostDb.update("INSERT INTO t_meta_bizcloud (fid, fnumber) VALUES ('es_c1', 'es_cloud1'), ('es_c2', 'es_cloud2')");
        // es_none has no row and is left out of the result rather than raising an error, so only
        // es_c1 comes back.
        List<DynamicObject> byNumber = commonService.loadBaseDataFromDBWithRefProp("number", "bos_devportal_bizcloud",
                new HashSet<>(Arrays.asList("es_cloud1", "es_none")), "bizcloud", "bos_devportal_bizapp");
        assertEquals(Collections.singletonList("es_c1"), byNumber.stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
        List<DynamicObject> byId = commonService.loadBaseDataFromDBWithRefProp("id", "bos_devportal_bizcloud",
                new HashSet<>(Arrays.asList("es_c1", "es_c2")), "bizcloud", "bos_devportal_bizapp");
        // The numbers are sorted before comparing, so the order in which rows are loaded does not
        // matter.
        assertArrayEquals(new Object[]{"es_cloud1", "es_cloud2"}, byId.stream().map(cloud -> cloud.getString("number")).sorted().toArray());
        assertFalse(byId.isEmpty());
    }
}
