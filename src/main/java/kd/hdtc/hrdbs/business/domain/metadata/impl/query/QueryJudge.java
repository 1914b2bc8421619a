/*
 * Classifies a query number into one of four generation scenes and records the id or extension
 * number that the chosen scene needs. judge tests existence, then ownership by the current ISV,
 * then whether the current ISV already has an extension, and the first check that matches decides.
 * The generator reads getId and getExtNumber right after calling judge.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.query;

import java.util.Optional;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IMetadataEntityService;
import kd.hdtc.hrdbs.business.domain.metadata.impl.bo.MetadataBo;
import kd.hdtc.hrdbs.common.asserts.MyAssert;
import kd.hdtc.hrdbs.common.util.IsvUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;

/**
 * 判断当前查询方案生成操作的类型
 */
public class QueryJudge {
    private static final Log LOG = LogFactory.getLog(QueryJudge.class);
    private static final IMetadataEntityService metadataEntityService = ServiceFactory.getService(
            IMetadataEntityService.class);

    private String id;
    private String number;
    private String extNumber;


    public QueryJudge(String number) {
        // An empty number is rejected here, so judge always works on a non-empty number.
        MyAssert.assertNotEmpty(number, "number");
        this.number = number;
    }

    /**
     * 判别流程
     *
     * @return 生成类型
     */
    public String judge() {
        boolean exist = metadataEntityService.isExists(number);
        if (!exist) {
            return "new";
        }

        // 判断元数据是否属于当前ISV
        FormMetadata formMetadata = MetadataUtils.getFormMetadataByNumber(number);
        String isv = formMetadata.getIsv();
        // Only this branch sets id, from the form metadata; in the other scenes getId returns
        // null.
        if (IsvUtils.isCurrentIsv(isv)) {
            this.id = formMetadata.getId();
            return "modify";
        }

        // A non-empty extension number means the current ISV has already extended this query. A
        // null or empty one falls through to extend_new.
        String extQueryNumber = getCurrentIsvExtendQueryInSys();
        if (StringUtils.isNotEmpty(extQueryNumber)) {
            this.extNumber = extQueryNumber;
            return "extend_modify";
        }

        return "extend_new";
    }

    /**
     * 获取当前iSV的扩展元数据信息
     *
     * @return 当前iSV的扩展元数据编码
     */
    private String getCurrentIsvExtendQueryInSys() {
        String id = MetadataDao.getIdByNumber(number, MetaCategory.Form);
        Optional<MetadataBo> isvMetadataBoOptional = metadataEntityService.getIsvMetadataBo(id);
        // The extension is looked up by the Form-category id of the number, and null is returned
        // when no ISV metadata exists for it.
        return isvMetadataBoOptional.map(bo -> bo.getNumber()).orElse(null);
    }


    public String getNumber() {
        return number;
    }

    public String getExtNumber() {
        return extNumber;
    }

    public String getId() {
        return id;
    }
}
