/*
 * Matches an input string against a rule by logging both values and delegating to a new
 * RuleParseBo built from them; each call builds its own RuleParseBo, so calls share no parser
 * state.
 */
package kd.hdtc.hrdbs.business.domain.rule.impl;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.business.domain.rule.IRuleParseDomainService;
import kd.hdtc.hrdbs.business.domain.rule.bo.RuleParseBo;

public class RuleParseDomainServiceImpl implements IRuleParseDomainService {
    private static final Log LOG = LogFactory.getLog(RuleParseDomainServiceImpl.class);

    @Override
    public boolean match(String input, String rule) {
        LOG.info("input = {}, rule = {}", input, rule);
        return new RuleParseBo(input, rule).match();
    }
}
