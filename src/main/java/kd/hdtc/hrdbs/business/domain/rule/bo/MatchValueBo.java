/*
 * Holds one rule's expected value and comparison mode and tests an input value against them. The
 * matcher classes call match once the key path is fully resolved. The mode comes from the rule's
 * matchWay code and falls back to EQUAL when the code is empty.
 */
package kd.hdtc.hrdbs.business.domain.rule.bo;

import java.util.List;

import kd.hdtc.hrdbs.common.enums.MatchWayEnum;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * @description 对规则匹配器的输入值进行匹配
 */
public class MatchValueBo {

    /**
     * 规则匹配值
     */
    private Object matchValue;

    /**
     * 匹配方式
     */
    private MatchWayEnum matchWayEnum;

    public MatchValueBo(final Object matchValue, final String code) {
        this.matchValue = matchValue;
        this.matchWayEnum = StringUtils.isEmpty(code) ? MatchWayEnum.EQUAL : MatchWayEnum.getMathWay(code);
    }

    /**
     * @description 输入值是否符合匹配器要求
     * @param value 输入值
     * @return boolean
     */
    public boolean match(final Object value) {
        // Any mode other than the three handled here makes every input fail.
        switch (this.matchWayEnum) {
            case EQUAL: {
                return this.equal(value);
            }
            case SIZE_MORE_THAN: {
                return this.sizeMoreThan(value);
            }
            case CONTAINS: {
                return this.contains(value);
            }
            default: {
                return false;
            }
        }
    }

    /**
     * @description matchValue 包含了传入参数value
     * @param value 规则输入值
     * @return boolean
     */
    private boolean contains(final Object value) {
        if (!(value instanceof String)) {
            return false;
        }
        final String valueStr = (String) value;
        if (this.matchValue instanceof String) {
            final String matchValueStr = (String) this.matchValue;
            // Here the rule value contains the input, not the other way round: the rule value
            // "shandong,hebei" matches the input "hebei". A List rule value instead needs one
            // element that equals the input exactly.
            return matchValueStr.contains(valueStr);
        }
        if (this.matchValue instanceof List) {
            final List<String> matchValueList = (List<String>) this.matchValue;
            return matchValueList.stream().anyMatch(str -> str.equals(valueStr));
        }
        return false;
    }

    /**
     * @description value 的元素个数大于 matchValue
     * @param value 规则输入值
     * @return boolean
     */
    private boolean sizeMoreThan(final Object value) {
        // The rule value is parsed before the input is checked, so a non-numeric rule value throws
        // even for a null input. Example: rule value "2" with an input list of three elements
        // matches.
        final int matchValueInt = Integer.parseInt(this.matchValue.toString());
        if (value == null) {
            return false;
        }
        if (value instanceof List) {
            final List valueList = (List) value;
            return valueList.size() > matchValueInt;
        }
        return false;
    }

    /**
     * @description value 等于 matchValue
     * @param inputValue 规则输入值
     * @return boolean
     */
    private boolean equal(final Object inputValue) {
        if (this.matchValue == null && inputValue == null) {
            return true;
        }
        if (this.matchValue != null) {
            // equals is type-sensitive, so the String rule value "22" does not equal an Integer 22
            // in the input.
            return this.matchValue.equals(inputValue);
        }
        return false;
    }

}
