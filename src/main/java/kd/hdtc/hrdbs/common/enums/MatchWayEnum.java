/*
 * Ways a rule can match, each carrying a string code; getMathWay maps a code back to its constant.
 */
package kd.hdtc.hrdbs.common.enums;

/**
 * 规则匹配方式
 */
public enum MatchWayEnum {

    /**
     * 等于
     */
    EQUAL("equal"),

    /**
     * 元素个数大于
     */
    SIZE_MORE_THAN("sizeMoreThan"),

    /**
     * 包含
     */
    CONTAINS("contains");

    private final String code;

    MatchWayEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * @param code 匹配方式编码
     * @return 该编码对应的匹配方式，未知编码时为 null
     */
    public static MatchWayEnum getMathWay(String code) {
        // Linear scan over values(). The comparison is case-sensitive, so "EQUAL" finds nothing. A
        // null code also returns null, because equals is called on the constant's own code.
        for (MatchWayEnum matchWay : values()) {
            if (matchWay.code.equals(code)) {
                return matchWay;
            }
        }
        return null;
    }
}
