/*
 * Resolves the part of a rule key that names a map entry. Every rule starts here, from
 * RuleParseBo, over the whole input map.
 */
package kd.hdtc.hrdbs.business.domain.rule.bo;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InputValueMapMatcherBo extends AbstractInputValueMatcherBo {

    public InputValueMapMatcherBo(final String key, final LinkedHashMap<Object, Object> inputValueMap,
            final MatchValueBo matchValueBo) {
        super(key, inputValueMap, matchValueBo);
    }

    public boolean match() {
        final CharMatcher charMatcher = CharMatcher.anyOf("[.");
        final int firstBracketIndex = charMatcher.indexIn(this.getMatchKey());
        // With no "[" or "." left, the key is a plain field name and its value is compared
        // directly.
        if (firstBracketIndex == -1) {
            return this.getMatchValueBo().match(this.getInputValueMap().get(this.getMatchKey()));
        }
        // The key splits at the first "[" or ".", so "addressList[*].province" gives "addressList"
        // and "*].province"; the list matcher then splits the second part into "*" and "province".
        final List<String> splitList = Splitter.on(charMatcher).limit(2).splitToList(
                this.getMatchKey());
        return this.matchValue(splitList);
    }

    private Map<Object, Object> getInputValueMap() {
        return (Map<Object, Object>) this.getInputValueObject();
    }

    @Override
    protected Object parseValue(final String currentKey) {
        return this.getInputValueMap().get(currentKey);
    }
}
