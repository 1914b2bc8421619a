/*
 * Validates a metadata generation request: first the base parameter, then each field parameter,
 * using the validation group chosen by the base parameter's type. Every failure is added to the
 * shared result, which is marked unsuccessful with error code 1000; validation does not stop at
 * the first error.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.util;

import java.util.List;

import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;
import kd.hdtc.hrdbs.common.hibernate.groups.MidGroup;
import kd.hdtc.hrdbs.common.hibernate.groups.NormalGroup;
import kd.hdtc.hrdbs.common.hibernate.utils.ValidationUtils;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;
import kd.hdtc.hrdbs.common.pojo.metadata.ParamValidateResult;
import kd.hdtc.hrdbs.common.util.CollectionUtils;

public class ParamValidateUtils {

    public static void validateParam(MetadataGenParam metadataGenParam, MetadataGenResult genResult) {
        // The type is read once from the base parameter and also applies to every field parameter.
        BaseParam baseParam = metadataGenParam.getBaseParam();
        MetadataGenTypeEnum type = baseParam.getType();
        validate(baseParam, type, genResult);
        List<FieldParam> fieldParamList = metadataGenParam.getFieldParamList();
        listParamValidate(fieldParamList,type, genResult);
    }

    private static void listParamValidate(List<?> paramList, MetadataGenTypeEnum type, MetadataGenResult genResult) {
        for (Object obj : paramList) {
            validate(obj, type, genResult);
        }
    }

    private static <T> void validate(T obj, MetadataGenTypeEnum type, MetadataGenResult genResult) {
        List<ParamValidateResult> validateList = ValidationUtils.validate(obj, getGroupByType(type));
        if (CollectionUtils.isNotEmpty(validateList)) {
            genResult.setSuccess(Boolean.FALSE);
            // Marks the result as failed with code 1000 and appends each failure message to the
            // existing message list.
            genResult.setErrorCode(1000);
            List<String> msgList = genResult.getMsgList();
            for (ParamValidateResult result : validateList) {
                msgList.add(result.getMsg());
            }
        }
    }

    private static Class<?> getGroupByType(MetadataGenTypeEnum type) {
        // A null type, or any type other than the two handled, gives a null group, which is passed
        // on to ValidationUtils as it is.
        if (type == null) {
            return null;
        }
        switch (type){
            case MID_TABLE:
                return MidGroup.class;
            case NORMAL_METADATA:
                return NormalGroup.class;
            default:
                return null;
        }
    }
}
