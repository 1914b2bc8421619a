package kd.hdtc.hrdbs.common.enums;

/**
 * 实体模型类型
 */
public enum EntityModelTypeEum {

    /**
     * 基础资料
     */
    BaseFormModel,

    /**
     * 单据
     */
    BillFormModel
}
