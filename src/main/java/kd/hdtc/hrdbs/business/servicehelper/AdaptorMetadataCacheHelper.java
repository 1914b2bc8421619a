/*
 * Looks up the field keys that hold an entity's number and name, and caches them. Each getter
 * reads the app cache under APP_KEY with the key "<entityNumber>.number" or "<entityNumber>.name".
 * On a miss, setFieldToCache reads the runtime entity metadata, resolves both fields and stores
 * both keys, and the getter then reads the cache again. Failed lookups are not cached, so later
 * calls retry the metadata read.
 */
package kd.hdtc.hrdbs.business.servicehelper;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.BaseEntity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * 单据名称、编码字段名缓存
 */
public class AdaptorMetadataCacheHelper {

    private static final Log LOG = LogFactory.getLog(AdaptorMetadataCacheHelper.class);

    /**
     * Cache namespace shared by both getters.
     */
    private static final String APP_KEY = "HRDI_ADAPTOR_METADATA_CACHE";

    public static String getEntityNumberFieldName(String entityNumber) {

        // Example key: entity "demo_bill" gives "demo_bill.number".
        String numberFieldName =
            CacheServiceHelper.getAppCache(APP_KEY, entityNumber + "." + "number", String.class);
        if (StringUtils.isEmpty(numberFieldName)) {
            // Filling the cache on a miss stores the name key too, so a following
            // getEntityNameFieldName call is answered from the cache.
            setFieldToCache(entityNumber);
        }
        // Reads the cache again instead of using a returned value. If filling failed, the result
        // is whatever the cache holds for the key, such as null.
        return CacheServiceHelper.getAppCache(APP_KEY, entityNumber + "." + "number",
            String.class);
    }


    public static String getEntityNameFieldName(String entityNumber) {

        String nameFieldName =
            CacheServiceHelper.getAppCache(APP_KEY, entityNumber + "." + "name", String.class);
        if (StringUtils.isEmpty(nameFieldName)) {
            setFieldToCache(entityNumber);
        }
        return CacheServiceHelper.getAppCache(APP_KEY, entityNumber + "." + "name",
            String.class);

    }

    private static void setFieldToCache(String entityNumber) {

        // The entity number is resolved to a metadata id, and that id is used to read runtime
        // metadata. When no metadata comes back, nothing is cached or logged.
        EntityMetadata entityMetadata =
            (EntityMetadata)MetadataDao.readRuntimeMeta(
                MetadataDao.getIdByNumber(entityNumber, MetaCategory.Entity), MetaCategory.Entity);
        if (entityMetadata != null) {
            try {
                // 获取number字段的key值
                EntityItem<?> numberEntityItem =
                    entityMetadata.getItemById(((BaseEntity)entityMetadata.getRootEntity()).getNumberFieldId());
                if (numberEntityItem != null) {
                    String numberFieldName = numberEntityItem.getKey();
                    CacheServiceHelper.putAppCache(APP_KEY, entityNumber + "." + "number", numberFieldName);
                } else {
                    LOG.error("setFieldToCache entityNumber:{} numberFieldName is empty", entityNumber);
                }
                // 获取name字段的key值
                EntityItem<?> nameEntityItem =
                    entityMetadata.getItemById(((BaseEntity)entityMetadata.getRootEntity()).getNameFieldId());
                // The name lookup does not depend on the number lookup, so the number key can be
                // cached even when the name field is missing.
                if (nameEntityItem != null) {
                    String nameFieldName = nameEntityItem.getKey();
                    CacheServiceHelper.putAppCache(APP_KEY, entityNumber + "." + "name", nameFieldName);
                } else {
                    LOG.error("setFieldToCache entityNumber:{} nameFieldName is empty", entityNumber);
                }
            } catch (Exception e) {
                // Errors are logged and not rethrown, so callers see only an empty lookup result.
                LOG.error("setFieldToCache,entityNumber:{}, errorMsg:", entityNumber, e);
            }
        }
    }

}
