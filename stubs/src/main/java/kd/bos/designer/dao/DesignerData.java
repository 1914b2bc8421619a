package kd.bos.designer.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.host.HostMeta;
import kd.bos.isv.ISVService;
import kd.bos.metadata.exception.ErrorInfo;

/**
 * Host platform stand-in: the form designer's store of designer metadata.
 */
public class DesignerData {

    /**
     * @return true when a form has that number
     */
    public boolean checkNumber(String number) {
        return HostMeta.idByNumber(number) != null;
    }

    /**
     * @return a new form's designer metadata copied from its template or parent form, not saved
     */
    public Map<String, Object> createBlankModel(Map<String, Object> param) {
        return HostMeta.createBlankModel(param);
    }

    /**
     * Saves the designer metadata for the current ISV. Two entity items with one key are refused.
     *
     * @return {@code success}, and on failure {@code errors} (a list of ErrorInfo)
     */
    public Map<String, Object> save(Map<String, Object> designer, boolean check) {
        Map<String, Object> result = new HashMap<>();
        List<ErrorInfo> errors = new ArrayList<>();
        Set<Object> keys = new HashSet<>();
        Map<String, Object> entityMeta = (Map<String, Object>) designer.get("entitymeta");
        for (Map<String, Object> item : entityMeta == null ? new ArrayList<Map<String, Object>>()
                : (List<Map<String, Object>>) entityMeta.get("Items")) {
            if (!keys.add(item.get("Key"))) {
                errors.add(new ErrorInfo((String) item.get("Id"), "duplicate key " + item.get("Key")));
            }
        }
        if (errors.isEmpty()) {
            HostMeta.save(designer, ISVService.getISVInfo().getId());
        }
        result.put("success", errors.isEmpty());
        result.put("errors", errors);
        return result;
    }
}
