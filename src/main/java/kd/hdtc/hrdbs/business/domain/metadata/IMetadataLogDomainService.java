package kd.hdtc.hrdbs.business.domain.metadata;

import kd.hdtc.hrdbs.common.enums.MetadataOperateStatusEnum;
import kd.hdtc.hrdbs.common.enums.MetadataOperateTypeEnum;

/**
 * 领域服务接口
 */
public interface IMetadataLogDomainService {

    /**
     * <p>传入主实体编码、操作类型，保存记录日志</p>
     *
     * @param mainEntityNumber mainEntityNumber
     * @param operateType 操作类型
     * @param status 操作状态
     * @return Long
     */
    Long recordLog(String mainEntityNumber, MetadataOperateTypeEnum operateType, MetadataOperateStatusEnum status);

    /**
     * 操作完成结束日志状态
     * @param logId 日志id
     */
    void success(Long logId);

    /**
     * 更新失败
     * @param logId 日志id
     * @param errorMessage 错误消息
     */
    void fail(Long logId, String errorMessage);

}
