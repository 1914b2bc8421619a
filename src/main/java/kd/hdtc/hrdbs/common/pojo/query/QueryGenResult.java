/*
 * Reports a query generation: a success flag, an error code, messages, and the numbers and ids of
 * the query, its list, their extension counterparts, and the app and extension app. success()
 * builds a success result; otherwise success is false and errorCode is 0 until set. getRealAppId
 * chooses between the two app ids and prefers the extension app.
 */
package kd.hdtc.hrdbs.common.pojo.query;

import java.util.ArrayList;
import java.util.List;

import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * 查询生成结果
 */
public class QueryGenResult {

    /**
     * 是否成功
     */
    private boolean success;

    /**
     * 错误码: 1000 参数校验
     */
    private int errorCode;

    /**
     * 信息
     */
    private List<String> msgList = new ArrayList<>();

    /**
     * 查询编码
     */
    private String queryNumber;

    /**
     * 查询id
     */
    private String queryId;

    /**
     * 扩展查询编码
     */
    private String extQueryNumber;

    /**
     * 扩展查询id
     */
    private String extQueryId;

    /**
     * 列表编码
     */
    private String queryListNumber;

    /**
     * 列表id
     */
    private String queryListId;

    /**
     * 扩展列表编码
     */
    private String extQueryListNumber;

    /**
     * 扩展列表id
     */
    private String extQueryListId;

    /**
     * 应用id
     */
    private String appId;

    /**
     * 扩展应用id
     */
    private String extAppId;

    /**
     * 扩展应用编码
     */
    private String extAppNumber;

    /**
     * Only success is set; every id and number stays null until the generator fills it in.
     */
    public static QueryGenResult success() {
        QueryGenResult result = new QueryGenResult();
        result.setSuccess(true);
        return result;
    }

    /**
     * @return the app the query is made in: the extension app when there is one, else the app
     */
    public String getRealAppId() {
        // isNotEmpty from commons-lang3 treats both null and "" as absent. Example: appId "a1"
        // with extAppId "" gives "a1", and with extAppId "e1" gives "e1". A value made only of
        // spaces counts as present and is returned.
        return StringUtils.isNotEmpty(extAppId) ? extAppId : appId;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * There is no setter, so messages are appended to this held list.
     */
    public List<String> getMsgList() {
        return msgList;
    }

    public String getQueryNumber() {
        return queryNumber;
    }

    public void setQueryNumber(String queryNumber) {
        this.queryNumber = queryNumber;
    }

    public String getQueryId() {
        return queryId;
    }

    public void setQueryId(String queryId) {
        this.queryId = queryId;
    }

    /**
     * The ext fields are set independently of their base fields; nothing here keeps them filled
     * together.
     */
    public String getExtQueryNumber() {
        return extQueryNumber;
    }

    public void setExtQueryNumber(String extQueryNumber) {
        this.extQueryNumber = extQueryNumber;
    }

    public String getExtQueryId() {
        return extQueryId;
    }

    public void setExtQueryId(String extQueryId) {
        this.extQueryId = extQueryId;
    }

    public String getQueryListNumber() {
        return queryListNumber;
    }

    public void setQueryListNumber(String queryListNumber) {
        this.queryListNumber = queryListNumber;
    }

    public String getQueryListId() {
        return queryListId;
    }

    public void setQueryListId(String queryListId) {
        this.queryListId = queryListId;
    }

    public String getExtQueryListNumber() {
        return extQueryListNumber;
    }

    public void setExtQueryListNumber(String extQueryListNumber) {
        this.extQueryListNumber = extQueryListNumber;
    }

    public String getExtQueryListId() {
        return extQueryListId;
    }

    public void setExtQueryListId(String extQueryListId) {
        this.extQueryListId = extQueryListId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * getRealAppId reads this field directly, and a null or empty value makes it return appId.
     */
    public String getExtAppId() {
        return extAppId;
    }

    public void setExtAppId(String extAppId) {
        this.extAppId = extAppId;
    }

    public String getExtAppNumber() {
        return extAppNumber;
    }

    public void setExtAppNumber(String extAppNumber) {
        this.extAppNumber = extAppNumber;
    }
}
