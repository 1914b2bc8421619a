/*
 * Checks rule matching against a JSON input. A rule is a JSON array of key, value and matchWay
 * entries, where a key is a path with dots for maps and brackets for lists. The domain service
 * takes (input, rule) while the application service takes (rule, input), so the argument order
 * differs between the two.
 */
package kd.hdtc.hrdbs.business.domain.rule;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hdtc.hrdbs.business.application.service.rule.IRuleParseApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;

public class RuleParseTest {

    private static final String INPUT = "{'age':'22','tags':['a','b','c'],'org':{'dept':{'code':'D1'}},"
            + "'addressList':[{'province':'shandong'},{'province':'shandong','city':'jinan'}],'rows':[['a','b'],['c']]}";

    private final IRuleParseDomainService domainService = ServiceFactory.getService(IRuleParseDomainService.class);

    private static String rule(String key, String value, String matchWay) {
        // The value is pasted in raw, so callers quote strings themselves, and a null matchWay
        // leaves the key out; rule("age", "'22'", null) gives [{'key':'age','value':'22'}].
        return "[{'key':'" + key + "','value':" + value + (matchWay == null ? "" : ",'matchWay':'" + matchWay + "'") + "}]";
    }

    private boolean match(String key, String value, String matchWay) {
        return domainService.match(INPUT, rule(key, value, matchWay));
    }

    @Test
    public void applicationServiceMatchesRuleAgainstInput() {
        IRuleParseApplicationService service = ServiceFactory.getService(IRuleParseApplicationService.class);
        String rule = "[{'key':'age','value':'22','matchWay':'equal'},"
                + "{'key':'addressList[*].province','value':'shandong','matchWay':'equal'},"
                + "{'key':'tags','value':2,'matchWay':'sizeMoreThan'}]";
        assertTrue(service.match(rule, INPUT));
        // Every condition must hold: changing only age to 23 fails the whole rule, and an empty
        // rule array does not match.
        assertFalse(service.match(rule, INPUT.replace("'22'", "'23'")));
        assertFalse(service.match("[]", INPUT));
    }

    @Test
    public void listPaths() {
        assertTrue(match("addressList[*].province", "'shandong'", "equal"));
        // [*] needs the path on every element and the first address has no city, while [?] needs
        // it on just one element.
        assertFalse(match("addressList[*].city", "'jinan'", "equal"));
        assertTrue(match("addressList[?].city", "'jinan'", "equal"));
        assertTrue(match("addressList[1].city", "'jinan'", "equal"));
        assertFalse(match("addressList[0].city", "'jinan'", "equal"));
        // Sizes are taken per element: rows holds lists of sizes 2 and 1, so "more than 0" holds
        // for both, but "more than 1" fails on the second.
        assertTrue(match("rows[*]", "0", "sizeMoreThan"));
        assertFalse(match("rows[*]", "1", "sizeMoreThan"));
    }

    @Test
    public void nestedMaps() {
        assertTrue(match("org.dept.code", "'D1'", "equal"));
        assertFalse(match("org.dept.code", "'D2'", "equal"));
        assertFalse(match("age.x", "'22'", "equal"));
    }

    @Test
    public void matchWays() {
        assertTrue(match("age", "'22'", null));
        assertFalse(match("age", "22", ""));
        assertTrue(match("tags", "2", "sizeMoreThan"));
        assertFalse(match("tags", "3", "sizeMoreThan"));
        // The rule value must contain the input value: '1122' holds '22', the list holds '22', and
        // '2' does not hold '22'.
        assertTrue(match("age", "'1122'", "contains"));
        assertTrue(match("age", "['21','22']", "contains"));
        assertFalse(match("age", "'2'", "contains"));
    }

    /**
     * An index past the end of a two-element list throws, unlike a missing key, which just fails
     * to match.
     */
    @Test(expected = HRDBSBizException.class)
    public void errorSurfacesAsBizException() {
        match("addressList[5].city", "'jinan'", "equal");
    }
}
