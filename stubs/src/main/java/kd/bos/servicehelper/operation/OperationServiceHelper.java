package kd.bos.servicehelper.operation;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.HostMeta;
import kd.bos.host.HostOrm;

/**
 * Host platform stand-in: runs an entity's operation on objects. {@code save} and {@code delete}
 * every entity has; other operations are those listed in its designer metadata (entitymeta root
 * {@code Operations}, each with {@code Key} and {@code OperationType}). An operation the entity
 * lacks fails and changes nothing.
 */
public class OperationServiceHelper {

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] objects,
            OperateOption option) {
        OperationResult result = new OperationResult();
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
        String operationType = type == null ? null : operationType(entityNumber, operationKey);
        if (operationType == null) {
            result.setMessage("entity " + entityNumber + " has no operation " + operationKey);
            return result;
        }
        if ("save".equals(operationType)) {
            HostOrm.save(objects);
        } else if ("delete".equals(operationType)) {
            HostOrm.delete(type, Arrays.asList(Arrays.stream(objects).map(DynamicObject::getPkValue).toArray()));
        }
        result.setSuccess(true);
        return result;
    }

    private static String operationType(String entityNumber, String operationKey) {
        if ("save".equals(operationKey) || "delete".equals(operationKey)) {
            return operationKey;
        }
        Map<String, Object> root = HostMeta.entityRoot(entityNumber);
        List<Map<String, Object>> operations = root == null ? null : (List<Map<String, Object>>) root.get("Operations");
        return operations == null ? null : operations.stream().filter(operation -> operationKey.equals(operation.get("Key")))
                .map(operation -> String.valueOf(operation.get("OperationType"))).findFirst().orElse(null);
    }
}
