/*
 * Holder for one validation message, set once through the constructor and read through getMsg.
 */
package kd.hdtc.hrdbs.common.pojo.metadata;

/**
 * 参数校验结果
 */
public class ParamValidateResult {

    /**
     * 校验信息，包含字段名
     */
    private String msg;

    public ParamValidateResult(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
