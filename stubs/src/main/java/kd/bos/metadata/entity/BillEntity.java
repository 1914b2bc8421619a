package kd.bos.metadata.entity;

import java.util.Map;

/**
 * Host platform stand-in: the root item of a bill entity.
 */
public class BillEntity extends Entity {

    public BillEntity(Map<String, Object> item) {
        super(item);
    }

    public void setDefaultPageSetting(String setting) {
        put("DefaultPageSetting", setting);
    }
}
