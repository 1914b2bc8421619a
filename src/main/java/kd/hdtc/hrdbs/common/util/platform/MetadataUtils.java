package kd.hdtc.hrdbs.common.util.platform;

import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;

/**
 * 平台元数据工具
 */
public class MetadataUtils {

    /**
     * @return the form metadata of that number, or null
     */
    public static FormMetadata getFormMetadataByNumber(String number) {
        return (FormMetadata) MetadataDao.readRuntimeMeta(MetadataDao.getIdByNumber(number, MetaCategory.Form), MetaCategory.Form);
    }
}
