/*
 * Makes sure the form being generated has an extension form, and puts that extension's design json
 * into the context as the origin map. handle looks up the form id, reuses a matching ISV extension
 * when one exists and otherwise creates a new one. It then runs the base fillCollectNode to
 * publish the current node maps.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.load;

import java.util.Map;
import java.util.Optional;

import kd.bos.devportal.common.util.AppUtils;
import kd.bos.devportal.util.DevportalUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IMetadataEntityService;
import kd.hdtc.hrdbs.business.domain.metadata.impl.bo.MetadataBo;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.ExtendMetadata;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataContext;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.MetadataHandle;

public class ExtendMetadataNodeLoader extends MetadataHandle {

    private static final Log LOG = LogFactory.getLog(ExtendMetadataNodeLoader.class);
    private static final IMetadataEntityService metadataEntityService = ServiceFactory.getService(
            IMetadataEntityService.class);
    private Map<String, Object> originMetadataNodeMap;
    private MetadataContext metadataContext;

    public ExtendMetadataNodeLoader() {
        this.metadataContext = MetadataContext.get();
    }

    @Override
    public void handle() {
        ExtendMetadata extendMetadata = getMetadataContext().initExtendMetadata(
                getMetadataContext().getMetadataGenParam().getBaseParam().getMetadataNumber());
        // Resolves the form's id by number in the form category; the extension lookup is made by
        // this id.
        String id = MetadataDao.getIdByNumber(extendMetadata.getMetadataNumber(), MetaCategory.Form);
        // 是否存在可匹配的扩展档案
        Optional<MetadataBo> isvMetadataBoOptional = metadataEntityService.getIsvMetadataBo(id);

        if (isvMetadataBoOptional.isPresent()) {
            // An existing extension is bound first so its number can be used to fetch its design
            // json.
            extendMetadata.bind(isvMetadataBoOptional.get().getNumber());
            // 获取扩展表单设计器json
            originMetadataNodeMap = metadataEntityService.getDesignMetadata(extendMetadata.getExtendMetadataNumber());
        } else {
            LOG.info("1. generate extend app and metadata start, {}", extendMetadata);
            // The extension number is derived from the form number with the "_ext" suffix helper.
            // The creation map is built before bind, from the still unbound metadata.
            String extNumberAuto = AppUtils.autoExtendedNumber(extendMetadata.getMetadataNumber());
            String extNumber = DevportalUtil.autoFormNumber(extNumberAuto, "_ext");
            Map<String, Object> paramMap = extendMetadata.createExtGenMap(extNumber);
            originMetadataNodeMap = metadataEntityService.createDesignMetadata(paramMap);
            extendMetadata.bind(extNumber);
        }
        // CurrentMetadataNodeLoader reads this map through the context.
        metadataContext.setOriginMetadataNodeMap(originMetadataNodeMap);
        fillCollectNode();
    }
}
