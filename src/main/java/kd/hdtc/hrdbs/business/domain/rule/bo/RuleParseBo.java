/*
 * Decides whether a JSON input object satisfies a JSON array of rule entries. match parses both
 * strings into the inputMap and ruleMapList fields, then requires every entry to hold. judgeMatch
 * checks each entry by starting a fresh map matcher over the whole input, using the entry's key
 * path, value and matchWay.
 */
package kd.hdtc.hrdbs.business.domain.rule.bo;

import java.util.LinkedHashMap;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.JsonUtils;

import org.apache.commons.lang3.StringUtils;

public class RuleParseBo {

    private static final Log LOG = LogFactory.getLog(RuleParseBo.class);

    /**
     * 输入值
     */
    private String input;

    /**
     * input字符串反序列化成map
     */
    private LinkedHashMap<Object, Object> inputMap;

    /**
     * 匹配规则
     */
    private String rule;

    /**
     * rule字符串反序列化成list
     */
    private List<LinkedHashMap<String, Object>> ruleMapList;

    public RuleParseBo(final String input, final String rule) {
        this.input = input;
        this.rule = rule;
    }

    /**
     * @description 输入值是否匹配规则
     * @return boolean
     */
    public boolean match() {
        try {
            // A null or empty input or rule, like an empty rule list, gives false rather than an
            // error.
            if (StringUtils.isEmpty(this.rule) || StringUtils.isEmpty(this.input)) {
                return false;
            }
            this.inputMap = (LinkedHashMap<Object, Object>) JsonUtils.cast(this.input, LinkedHashMap.class);
            this.ruleMapList = (List<LinkedHashMap<String, Object>>) JsonUtils.cast(this.rule, List.class);
            if (CollectionUtils.isEmpty(this.ruleMapList)) {
                return false;
            }
            return this.ruleMapList.stream().allMatch(ruleMap -> this.judgeMatch(ruleMap));
        } catch (final Exception ex) {
            // Any failure while parsing or matching, such as malformed JSON, a failed cast or a
            // non-numeric size value, is logged and rethrown as HRDBSBizException.
            LOG.error(ex);
            throw new HRDBSBizException("rule parse error" + ex.getMessage());
        }
    }

    /**
     * @description 匹配器是否匹配输入值
     * @param ruleMap 关于某个key的匹配器 例如 {"key":"age","value":"22","matchWay":"equal"}
     * @return boolean
     */
    private boolean judgeMatch(final LinkedHashMap<String, Object> ruleMap) {
        final String conditionKey = (String) ruleMap.get("key");
        final Object value = ruleMap.get("value");
        // A missing matchWay reads as null, which MatchValueBo treats as EQUAL.
        final String matchWayCode = (String) ruleMap.get("matchWay");
        return new InputValueMapMatcherBo(conditionKey, this.inputMap,
                new MatchValueBo(value, matchWayCode)).match();
    }

}
