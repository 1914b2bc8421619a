package kd.hdtc.hrdbs.business.application.service.rule;

/**
 * 规则解析 应用层服务
 */
public interface IRuleParseApplicationService {

    /**
     * 匹配
     * @param expr ruleId
     * @param json jsonObject
     * @return result
     */
    boolean match(String expr, String json);
}
