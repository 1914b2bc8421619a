package kd.hdtc.hrdbs.business.domain.rule.bo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * One step of walking a rule key path through parsed input. A subclass reads one segment, and the
 * rest of the key goes to a matcher chosen by the type of the value found.
 */
public abstract class AbstractInputValueMatcherBo {

    private static final Log LOG = LogFactory.getLog(InputValueArrayMatcherBo.class);

    /**
     * 匹配key
     */
    private String matchKey;

    /**
     * 匹配value 对象
     */
    private MatchValueBo matchValueBo;

    /**
     * 被匹配的输入值，类型为map或者array
     */
    private Object inputValueObject;

    public AbstractInputValueMatcherBo(final String matchKey, final Object inputValueObject,
            final MatchValueBo matchValueBo) {
        this.matchKey = matchKey;
        this.inputValueObject = inputValueObject;
        this.matchValueBo = matchValueBo;
    }

    /**
     * @description 对输入值匹配
     * @param splitList 匹配值key 分割后的list
     * @return boolean
     */
    protected boolean matchValue(final List<String> splitList) {
        // splitList must hold two parts. A one-part list throws IndexOutOfBoundsException.
        final String currentKey = splitList.get(0);
        final String remainKey = splitList.get(1);
        final Object obj = parseValue(currentKey);
        return this.matchValue(remainKey, obj);
    }

    /**
     * @description 对输入对象value 匹配
     * @param remainKey 保留key
     * @param obj 输入对象
     * @return boolean
     */
    protected boolean matchValue(final String remainKey, final Object obj) {
        // Once the key is used up, the value is compared as a whole, a List or Map included.
        if (StringUtils.isEmpty(remainKey)) {
            return this.matchValueBo.match(obj);
        }
        if (obj instanceof List) {
            return new InputValueArrayMatcherBo(remainKey, (List) obj, this.matchValueBo).parse();
        }
        if (obj instanceof Map) {
            return new InputValueMapMatcherBo(remainKey, (LinkedHashMap) obj, this.matchValueBo).match();
        }
        // The path goes deeper than the data, because a scalar still has key left, so it never
        // matches.
        return false;
    }

    /**
     * @description 对对象解析
     * @param currentKey 对象key
     * @return java.lang.Object
     */
    protected abstract Object parseValue(String currentKey);

    public String getMatchKey() {
        return this.matchKey;
    }

    public Object getInputValueObject() {
        return this.inputValueObject;
    }

    public MatchValueBo getMatchValueBo() {
        return this.matchValueBo;
    }

}
