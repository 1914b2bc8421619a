package kd.hdtc.hrdbs.common.hibernate.utils;

import java.util.List;
import java.util.stream.Collectors;

import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.groups.Default;

import kd.hdtc.hrdbs.common.pojo.metadata.ParamValidateResult;

/**
 * 参数校验工具，基于注解校验
 */
public class ValidationUtils {

    private static final Validator VALIDATOR = Validation.buildDefaultValidatorFactory().getValidator();

    /**
     * @param obj   object to check
     * @param group validation group, null for the default group
     * @return one result per violated constraint, "field message"; empty when valid
     */
    public static List<ParamValidateResult> validate(Object obj, Class<?> group) {
        return VALIDATOR.validate(obj, group == null ? Default.class : group).stream()
                .map(violation -> new ParamValidateResult(violation.getPropertyPath() + " " + violation.getMessage()))
                .collect(Collectors.toList());
    }
}
