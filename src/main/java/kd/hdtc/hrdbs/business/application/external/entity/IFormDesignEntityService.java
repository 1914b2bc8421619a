package kd.hdtc.hrdbs.business.application.external.entity;

import java.util.List;

import kd.hdtc.hrdbs.business.application.external.model.FormEntry;

/**
 * 表单设计Service
 *
 */
public interface IFormDesignEntityService {

    /**
     * 获取应用下的所有主数据和单据Model
     *
     * @param appId
     * @return
     */
    List<FormEntry> queryEntityNumberByBizAppId(String appId);
}
