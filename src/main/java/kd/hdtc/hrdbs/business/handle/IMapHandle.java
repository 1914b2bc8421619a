package kd.hdtc.hrdbs.business.handle;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Converts a batch of key-value rows into DynamicObjects.
 */
public interface IMapHandle {

    /**
     * 数据处理
     *
     * @param dys          数据
     * @return List<DynamicObject> List<DynamicObject>
     */
    List<DynamicObject> handleData(List<Map<String, Object>> dys);

}
