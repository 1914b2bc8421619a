/*
 * Builds, saves and deletes form metadata, and finds or creates ISV extension apps. Each generate
 * method creates a MetadataContext from its param and result, then runs a fixed order of handler
 * objects (loaders, node clearers, modifiers, add-ons, converters) against that context. It then
 * saves the origin node map through the shared entity service and links the saved form to a
 * business unit. A failure never propagates to the caller: a rejected save writes code 1010 into
 * the result, and any exception writes code 1020. MetadataContext.remove in each finally discards
 * the context.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.devportal.util.DevportalUtil;
import kd.bos.entity.AppInfo;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.IDynamicMetadataDomainService;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IMetadataEntityService;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataContext;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataSingleNode;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.IsvInfoHandle;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.load.BaseTemplateMetadataNodeLoader;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.load.CurrentMetadataNodeLoader;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.load.ExtendMetadataNodeLoader;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.load.OriginMetadataNodeLoader;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.load.RefMetadataNodeLoader;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.AppCreateOn;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.EntryMetadataNodeClear;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.ExtMetadataAddOn;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.ListNameAddOn;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.MetadataAddOn;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.MetadataAfterConvertAddOn;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.MetadataNodeClear;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.MetadataNodeHider;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.MetadataNodeModifier;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.RootNodeModifier;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.convert.MidTableGenerateConverter;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.convert.NodeFileNameRepeatConverter;
import kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.convert.NormalGenerateConverter;
import kd.hdtc.hrdbs.business.domain.metadata.impl.util.MetadataUtils;
import kd.hdtc.hrdbs.business.domain.metadata.impl.util.TableUtils;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;

import org.apache.commons.lang3.ObjectUtils;

public class DynamicMetadataDomainServiceImpl implements IDynamicMetadataDomainService {
    private static final Log LOG = LogFactory.getLog(DynamicMetadataDomainServiceImpl.class);
    /**
     * Obtained once when the class loads and shared by every call on every instance.
     */
    private final static IMetadataEntityService metadataEntityService = ServiceFactory.getService(IMetadataEntityService.class);
    /**
     * Key in the param's otherInfo. When it holds Boolean TRUE, saveMetadata skips the save and
     * returns false, so the caller stops before the app unit and version steps and leaves the
     * result's success flag untouched.
     */
    private static final String SKIP_METADATA_SAVE = "skipMetadataSave";


    @Override
    public void generateMiddleTable(MetadataGenParam metadataGenParam, MetadataGenResult metadataGenResult) {
        // The stages run in a fixed order. Loaders fill the context before the clear, add-on and
        // converter steps act on it, and the save runs only after every converter has finished.
        try {
            // The context must exist before any handler runs. It is discarded in the finally block
            // whatever the outcome.
            MetadataContext metadataContext = MetadataContext.create(metadataGenParam, metadataGenResult);
            // Isv信息设置
            new IsvInfoHandle().handle();
            // 元数据加载
            new OriginMetadataNodeLoader().handle();
            // The middle-table path loads the origin metadata, then the referenced metadata, with
            // handle() rather than the load() used by the other paths.
            new RefMetadataNodeLoader().handle();
            // 元数据节点删除
            new MetadataNodeClear().handle();
            // 元数据增补
            new MetadataAddOn().handle();
            // 元数据转换
            new MidTableGenerateConverter().handle();
            // Runs after MidTableGenerateConverter, so it acts on nodes that conversion has
            // already produced.
            new NodeFileNameRepeatConverter().handle();
            new MetadataAfterConvertAddOn().handle();
            new ListNameAddOn().handle();
            //保存元数据
            if (!this.saveMetadata(metadataContext)) {
                LOG.warn("save metadata error");
                return;
            }
            // 保存AppUnit
            String parentId = metadataContext.getMetadataGenParam().getBaseParam().getParentId();
            // Links the saved form's id, read from the origin node map after the save, to the
            // business unit and to the app that owns the parent entity. If that app lookup returns
            // null, the resulting exception is caught below as code 1020.
            metadataEntityService.saveAppUnit((String) metadataContext.getOriginMetadataNodeMap().get("id"), metadataContext.getMetadataGenParam().getBaseParam().getBizUnitId(), metadataEntityService.getAppInfoByEntityId(parentId).getId());
            // The version is read only after a successful save, which has already evicted the
            // local cache.
            addVersion(metadataGenResult, metadataContext);
        } catch (Exception ex) {
            // Any exception from any stage lands here. Its message, code 1020, success false and
            // the throwable are put on the result, and nothing is rethrown, so callers must
            // inspect the result.
            LOG.error("generate metadata error。 ", ex);
            metadataGenResult.getMsgList().add(ex.getMessage());
            metadataGenResult.setErrorCode(1020);
            metadataGenResult.setSuccess(Boolean.FALSE);
            metadataGenResult.putThrowable(ex);
        } finally {
            // Runs on success, early return and failure alike, so a later generation call starts
            // without this call's context.
            MetadataContext.remove();
        }
    }

    private void addVersion(MetadataGenResult metadataGenResult, MetadataContext metadataContext) {
        // Looks up the data entity type by metadata number. If the type is missing, the version
        // number is set to null rather than throwing.
        String version = Optional.ofNullable(MetadataServiceHelper.getDataEntityType(metadataContext.getMetadataGenParam().getBaseParam().getMetadataNumber())).map(MainEntityType::getVersion).orElse(null);
        metadataGenResult.setVersionNumber(version);
    }

    /**
     * 获取或创建ISV附属应用ID
     *
     * @param appNumber ISV应用编码
     */
    @Override
    public String getOrCreateExtIsvAppId(String appNumber) {
        // An existing extension app short-circuits creation and returns its app id.
        AppInfo extAppInfo = metadataEntityService.getIsvExtAppInfo(appNumber);
        if (Objects.nonNull(extAppInfo)) {
            return extAppInfo.getAppId();
        }
        DynamicObject newExtAppMeta = metadataEntityService.getNewExtAppMeta(appNumber);
        Map<String, Object> resultMap = metadataEntityService.saveExtAppMeta(newExtAppMeta);
        // An empty result map counts as success. A non-empty map whose "success" value does not
        // parse as true raises its "message" as a business exception.
        if (resultMap.size() > 0 && !Boolean.parseBoolean(resultMap.get("success").toString())) {
            throw new HRDBSBizException(resultMap.get("message").toString());
        }
        // On creation, the value returned is the new record's "number" field.
        return newExtAppMeta.getString("number");
    }

    /**
     * 获取或创建HR附属应用元数据应用ID
     *
     * @param appNumber ISV应用编码
     */
    @Override
    public String getOrCreateHRExtIsvAppId(String appNumber) {
        List<String> extAppNumberList = metadataEntityService.getIsvExtAppNumberList(appNumber);
        // Picks the first extension app number in which HR_APP_SUFFIX_PATTERN is found anywhere.
        // If none matches, the result is an empty string and a new HR app is created below.
        String existHrAppNumber = extAppNumberList.stream().filter(number -> MetaNodeConstants.HR_APP_SUFFIX_PATTERN.matcher(number).find()).findFirst().orElse("");
        if (StringUtils.isNotBlank(existHrAppNumber)) {
            return existHrAppNumber;
        }
        // 取列表中最后一个ISV附属应用作为来源,没有则使用ISV应用编码
        final String sourceAppId = Optional.ofNullable(extAppNumberList)
                .filter(ObjectUtils::isNotEmpty)
                .filter(list -> list.size() > 0)
                .map(list -> list.get(list.size() - 1))
                .orElse(appNumber);
        // The source is the last extension app number in the list, or appNumber when the list is
        // empty. For example, [x_ext1, x_ext2] with no HR match gives source x_ext2.
        DynamicObject newExtAppMeta = metadataEntityService.getHRExtAppMeta(sourceAppId);
        Map<String, Object> resultMap = metadataEntityService.saveExtAppMeta(newExtAppMeta);
        // Same rule as in getOrCreateExtIsvAppId: an empty map is success, and an explicit failure
        // throws with its message.
        if (resultMap.size() > 0 && !Boolean.parseBoolean(resultMap.get("success").toString())) {
            throw new HRDBSBizException(resultMap.get("message").toString());
        }
        return newExtAppMeta.getString("number");
    }


    /**
     * 保存元数据
     */
    private boolean saveMetadata(MetadataContext metadataContext) {

        // An absent flag means false. A value that is not a Boolean raises ClassCastException,
        // which the calling generate method records as code 1020.
        Boolean skip = metadataContext.getMetadataGenParam().getOtherInfo(SKIP_METADATA_SAVE) == null ? Boolean.FALSE : (Boolean) metadataContext.getMetadataGenParam().getOtherInfo(SKIP_METADATA_SAVE);
        if (skip) {
            LOG.info("unit test in");
            return false;
        }
        MetadataGenResult metadataGenResult = metadataContext.getMetadataGenResult();
        // Saves the whole origin node map as built by the handlers. A result map without "success"
        // is treated as a failure.
        Map<String, Object> result = metadataEntityService.save(metadataContext.getOriginMetadataNodeMap());
        boolean success = (boolean) result.getOrDefault("success", Boolean.FALSE);
        if (!success) {
            metadataGenResult.setSuccess(success);
            // Code 1010 marks a rejected save, distinct from the 1020 used for exceptions.
            metadataGenResult.setErrorCode(1010);
            List<ErrorInfo> errorList = (List<ErrorInfo>) result.get("errors");
            try {
                if (CollectionUtils.isNotEmpty(errorList)) {
                    // The platform errors are added as one JSON string. A null or empty error list
                    // adds no message, leaving only the code.
                    metadataGenResult.getMsgList().add(JsonUtils.toString(errorList));
                }
            } catch (IOException e) {
                // If JSON serialization fails, the list's toString output is used instead, so a
                // message is still recorded.
                LOG.error(e);
                // 解析失败,直接转string
                metadataGenResult.getMsgList().add(errorList.toString());
            }
            return false;
        }
        MetadataSingleNode rootNode = metadataContext.getRootNode();
        // Id and number are taken from the context's root node after the save succeeds.
        metadataGenResult.setEntityId(rootNode.getId());
        metadataGenResult.setEntityNumber(rootNode.getNumber());
        // Evicts the cached entity type for this number so that addVersion and later reads load
        // the newly saved type.
        EntityMetadataCache.removeDataEntityTypeLocalCache(metadataContext.getMetadataGenParam().getBaseParam().getMetadataNumber());
        return true;
    }

    /**
     * 生成普通元数据
     */
    @Override
    public void generateNormalMetadata(MetadataGenParam metadataGenParam, MetadataGenResult metadataGenResult) {
        // The normal path loads origin metadata and the base template, clears entry-clashing
        // nodes, then loads current nodes before the modifiers, add-on and converter run.
        try {
            MetadataContext metadataContext = MetadataContext.create(metadataGenParam, metadataGenResult);
            // Isv信息设置
            new IsvInfoHandle().handle();
            // 元数据加载
            new OriginMetadataNodeLoader().load();
            new BaseTemplateMetadataNodeLoader().load();
            // 移除与分录同标识的原有节点，使分录只添加一次
            new EntryMetadataNodeClear().handle(metadataGenParam);
            new CurrentMetadataNodeLoader().load();
            // appCreate配置
            new AppCreateOn().handle();
            // 主对象配置
            new RootNodeModifier().handle();
            // 隐藏基类&主子审核
            new MetadataNodeHider().handle();
            // 常用字段保存,包括entity,attach
            new MetadataNodeModifier().handle();
            // 元数据增补
            new MetadataAddOn().handle();
            // 元数据转换
            new NormalGenerateConverter().handle();
            new ListNameAddOn().handle();

            //保存元数据
            if (!this.saveMetadata(metadataContext)) {
                LOG.warn("save metadata error");
                return;
            }
            // 保存AppUnit
            BaseParam baseParam = metadataContext.getMetadataGenParam().getBaseParam();
            // Here the app id is resolved from the param's app number, not from a parent entity as
            // in the middle-table path.
            metadataEntityService.saveAppUnit((String) metadataContext.getOriginMetadataNodeMap()
                    .get("id"), baseParam.getBizUnitId(), BizAppServiceHelp.getAppIdByAppNumber(baseParam.getAppId()));
            addVersion(metadataGenResult, metadataContext);
        } catch (Exception ex) {
            LOG.error("generate metadata error。 ", ex);
            metadataGenResult.getMsgList().add(ex.getMessage());
            metadataGenResult.setErrorCode(1020);
            metadataGenResult.setSuccess(Boolean.FALSE);
            metadataGenResult.putThrowable(ex);
        } finally {
            MetadataContext.remove();
        }
    }

    @Override
    public void deleteMetadata(String number, boolean dropTable) {
        // Looks the number up as a Form. An empty id means nothing is deleted and no table is
        // dropped.
        String id = MetadataDao.getIdByNumber(number, MetaCategory.Form);
        if (StringUtils.isNotEmpty(id)) {
            try {
                List<MainEntityType> entityTypeList = null;
                // Entity types are fetched before deletePage, so the table list comes from the
                // metadata as it was before deletion.
                if (dropTable) {
                    entityTypeList = MetadataUtils.getEntityTypeList(number);
                }
                DevportalUtil.deletePage(id, null, false, null, "0", "PAGE_TYPE", "bos_formmeta");
                if (CollectionUtils.isNotEmpty(entityTypeList)) {
                    for (MainEntityType mainEntityType : entityTypeList) {
                        // Drops each entity's table using its DB route key and alias.
                        TableUtils.dropTable(mainEntityType.getDBRouteKey(), mainEntityType.getAlias());
                    }
                }
            } catch (Exception ex) {
                // Errors are only logged, and the caller gets no sign of failure. A failure after
                // deletePage leaves any remaining tables in place.
                LOG.error("deleteMetadata error。 ", ex);
            }
        }
    }

    @Override
    public void generateExtendMetadata(MetadataGenParam metadataGenParam, MetadataGenResult metadataGenResult) {
        // Like the normal path, but ExtendMetadataNodeLoader replaces the origin loader and
        // ExtMetadataAddOn replaces MetadataAddOn. This path never sets a version number on the
        // result.
        try {
            MetadataContext metadataContext = MetadataContext.create(metadataGenParam, metadataGenResult);
            // Isv信息设置
            new IsvInfoHandle().handle();
            // 元数据加载
            new ExtendMetadataNodeLoader().handle();
            new BaseTemplateMetadataNodeLoader().load();
            // 移除与分录同标识的原有节点，使分录只添加一次
            new EntryMetadataNodeClear().handle(metadataGenParam);
            new CurrentMetadataNodeLoader().load();
            // appCreate配置
            new AppCreateOn().handle();
            // 主对象配置
            new RootNodeModifier().handle();
            // 隐藏基类&主子审核
            new MetadataNodeHider().handle();
            // 常用字段保存,包括entity,attach
            new MetadataNodeModifier().handle();
            // 元数据增补
            new ExtMetadataAddOn().handle();
            // 元数据转换
            new NormalGenerateConverter().handle();
            new ListNameAddOn().handle();

            //保存元数据
            if (!this.saveMetadata(metadataContext)) {
                LOG.warn("save metadata error");
                return;
            }
            // 保存AppUnit
            BaseParam baseParam = metadataContext.getMetadataGenParam().getBaseParam();
            metadataEntityService.saveAppUnit((String) metadataContext.getOriginMetadataNodeMap()
                    .get("id"), baseParam.getBizUnitId(), BizAppServiceHelp.getAppIdByAppNumber(baseParam.getAppId()));
        } catch (Exception ex) {
            LOG.error("generate metadata error。 ", ex);
            metadataGenResult.getMsgList().add(ex.getMessage());
            metadataGenResult.setErrorCode(1020);
            metadataGenResult.setSuccess(Boolean.FALSE);
            metadataGenResult.putThrowable(ex);
        } finally {
            MetadataContext.remove();
        }
    }

    @Override
    public void generateExtendEntryMetadata(MetadataGenParam metadataGenParam, MetadataGenResult metadataGenResult) {
        // Like the extend path, but without RootNodeModifier and with the plain MetadataAddOn. It
        // also sets no version number.
        try {
            MetadataContext metadataContext = MetadataContext.create(metadataGenParam, metadataGenResult);
            // Isv信息设置
            new IsvInfoHandle().handle();
            // 元数据加载
            new ExtendMetadataNodeLoader().handle();
            new BaseTemplateMetadataNodeLoader().load();
            // 移除与分录同标识的原有节点，使分录只添加一次
            new EntryMetadataNodeClear().handle(metadataGenParam);
            new CurrentMetadataNodeLoader().load();
            // appCreate配置
            new AppCreateOn().handle();
            // 隐藏基类&主子审核
            new MetadataNodeHider().handle();
            // 常用字段保存,包括entity,attach
            new MetadataNodeModifier().handle();
            // 元数据增补
            new MetadataAddOn().handle();
            // 元数据转换
            new NormalGenerateConverter().handle();
            new ListNameAddOn().handle();

            //保存元数据
            if (!this.saveMetadata(metadataContext)) {
                LOG.warn("save metadata error");
                return;
            }
            // 保存AppUnit
            BaseParam baseParam = metadataContext.getMetadataGenParam().getBaseParam();
            metadataEntityService.saveAppUnit((String) metadataContext.getOriginMetadataNodeMap()
                    .get("id"), baseParam.getBizUnitId(), BizAppServiceHelp.getAppIdByAppNumber(baseParam.getAppId()));
        } catch (Exception ex) {
            LOG.error("generate metadata error。 ", ex);
            metadataGenResult.getMsgList().add(ex.getMessage());
            metadataGenResult.setErrorCode(1020);
            metadataGenResult.setSuccess(Boolean.FALSE);
            metadataGenResult.putThrowable(ex);
        } finally {
            MetadataContext.remove();
        }
    }


}
