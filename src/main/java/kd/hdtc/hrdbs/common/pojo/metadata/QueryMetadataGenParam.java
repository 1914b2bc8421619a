/*
 * Carries the context for a metadata generation query: the current business unit id and business
 * app number. Both are plain strings that start as null.
 */
package kd.hdtc.hrdbs.common.pojo.metadata;

/**
 * 查询元数据生成参数
 */
public class QueryMetadataGenParam {

    /**
     * 当前业务单元id
     */
    private String currentUnitId;

    /**
     * 当前业务应用编码
     */
    private String currentBizAppNumber;

    public String getCurrentUnitId() {
        return currentUnitId;
    }

    public void setCurrentUnitId(String currentUnitId) {
        this.currentUnitId = currentUnitId;
    }

    public String getCurrentBizAppNumber() {
        return currentBizAppNumber;
    }

    public void setCurrentBizAppNumber(String currentBizAppNumber) {
        this.currentBizAppNumber = currentBizAppNumber;
    }
}
