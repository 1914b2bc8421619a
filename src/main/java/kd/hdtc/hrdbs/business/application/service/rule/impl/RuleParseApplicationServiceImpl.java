/*
 * Application-layer rule matching that forwards each call to the domain rule-parse service
 * obtained once from ServiceFactory, passing json first and expr second.
 */
package kd.hdtc.hrdbs.business.application.service.rule.impl;

import kd.hdtc.hrdbs.business.application.service.rule.IRuleParseApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.rule.IRuleParseDomainService;

public class RuleParseApplicationServiceImpl implements IRuleParseApplicationService {

    /**
     * Resolved while the instance is built, so an unregistered implementation makes construction
     * throw.
     */
    private final IRuleParseDomainService iRuleParseDomainService = ServiceFactory.getService(IRuleParseDomainService.class);

    @Override
    public boolean match(String expr, String json) {
        return iRuleParseDomainService.match(json, expr);
    }
}
