/*
 * Resolves the part of a rule key that addresses a list element. The segment before the first "]"
 * is an index or a wildcard, and the rest goes back to the shared matchValue logic, which descends
 * into nested maps or lists or compares the value once the key is used up.
 */
package kd.hdtc.hrdbs.business.domain.rule.bo;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;

import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class InputValueArrayMatcherBo extends AbstractInputValueMatcherBo {

    private static final Log LOG = LogFactory.getLog(InputValueArrayMatcherBo.class);

    public InputValueArrayMatcherBo(final String key, final List<Object> inputValueList,
            final MatchValueBo matchValueBo) {
        super(key, inputValueList, matchValueBo);
    }

    public boolean parse() {
        /**
         * 将key 按 ] 切分 例如 ?].province, 分割后变为?和province
         */
        final List<String> splitList = Splitter.on("]").limit(2).trimResults(CharMatcher.anyOf(".")).splitToList(this.getMatchKey());
        /*
         * currentKey 为下标或通配符(*或?), remainKey 为剩余的key
         */
        final String currentKey = splitList.get(0);
        final String remainKey = splitList.get(1);
        // "*" requires every element to match the remaining key and "?" requires at least one, so
        // an empty list gives true for "*" and false for "?".
        if ("*".equals(currentKey)) {
            return this.getInputValueList().stream().allMatch(obj -> this.matchValue(remainKey, obj));
        }
        if ("?".equals(currentKey)) {
            return this.getInputValueList().stream().anyMatch(obj -> this.matchValue(remainKey, obj));
        }
        // Any other segment is treated as a position; parseValue reads it with Integer.parseInt,
        // so a non-numeric segment throws NumberFormatException.
        return this.matchValue(splitList);
    }

    @Override
    protected Object parseValue(final String currentKey) {
        return this.getInputValueList().get(Integer.parseInt(currentKey));
    }

    private List<Object> getInputValueList() {
        return (List<Object>) this.getInputValueObject();
    }
}
