package kd.hdtc.hrdbs.business.domain.rule;

/**
 * Key paths use "." for map fields and [n], [*] or [?] for list elements.
 */
public interface IRuleParseDomainService {

    /**
     * @description 输入值 input 是否匹配 规则rule
     * @param input 原始输入值
     * @param rule 规则 例如：[{"key":"age","value":"22","matchWay":"equal"},{"key":"addressList[*].province","value":"shandong","matchWay":"equal"}]
     * @return boolean
     */
    boolean match(final String input, final String rule);
}
