package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.convert;

import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;

/**
 * <p>
 * 字段转换器接口，提供字段属性统一转换方法。
 */
public interface IFieldConverter {
    /**
     * 元字段属性，转换方法。
     *
     * @param fieldParam
     */
    void convert(FieldParam fieldParam);
}
