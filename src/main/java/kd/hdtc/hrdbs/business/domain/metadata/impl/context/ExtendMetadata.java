/*
 * Binds an extension number to a base metadata number for the ISV current at construction, and
 * builds the parameter map used to generate that extension. Both bind and createExtGenMap work on
 * the BaseParam of the current MetadataContext. bind writes the extension number into it, and
 * createExtGenMap reads the app, name, model type, business unit and parent from it, so a context
 * with a generation parameter must be present.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.context;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.AppMetadataCache;
import kd.bos.isv.ISVService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.util.StringUtils;

public class ExtendMetadata {

    private static final Log LOG = LogFactory.getLog(ExtendMetadata.class);

    private String metadataNumber;

    private String metadataId;

    private String extendMetadataNumber;

    private String extAppId;

    private String bizUnitId;

    private ILocaleString name;

    /**
     * Read once, when the object is created.
     */
    private String isv = ISVService.getISVInfo().getId();

    /**
     * Package-private, so only classes in this package create instances.
     */
    ExtendMetadata(String metadataNumber) {
        this.metadataNumber = metadataNumber;
    }

    public void bind(String extendMetadataNumber) {
        LOG.info("bind metadata success, metadata number = {}, extend metadata number = {}, isv = {}", this.metadataNumber, extendMetadataNumber, this.isv);
        // An instance can be bound only once; a second bind throws.
        if (StringUtils.isNotEmpty(this.extendMetadataNumber)) {
            throw new HRDBSBizException("Extend Metadata Number Exist");
        }
        this.extendMetadataNumber = extendMetadataNumber;
        // Runs only after the check, so a rejected bind leaves the context's metadata number
        // unchanged.
        MetadataContext.get().getMetadataGenParam().getBaseParam().setMetadataNumber(extendMetadataNumber);
    }

    public String getMetadataNumber() {
        return metadataNumber;
    }

    public String getExtendMetadataNumber() {
        return extendMetadataNumber;
    }

    @Override
    public String toString() {
        return "ExtendMetadata{" +
                "metadataNumber='" + metadataNumber + '\'' +
                ", extendMetadataNumber='" + extendMetadataNumber + '\'' +
                '}';
    }

    public Map<String, Object> createExtGenMap(String extNumber) {
        Map<String, Object> genMap = Maps.newHashMap();
        BaseParam baseParam = MetadataContext.get().getMetadataGenParam().getBaseParam();
        genMap.put("devType", "2");
        // The app value from BaseParam is looked up in AppMetadataCache, and the app info's own id
        // is stored.
        String appId = AppMetadataCache.getAppInfo(baseParam.getAppId()).getId();
        genMap.put("bizappid", appId);
        genMap.put("name", baseParam.getMetadataName());
        genMap.put("modelType", baseParam.getModelType());
        genMap.put("bizunitid", baseParam.getBizUnitId());
        genMap.put("parentId", baseParam.getParentId());
        // The "id" entry carries the extNumber argument.
        genMap.put("id", extNumber);
        return genMap;
    }
}
