/*
 * Renames FieldName values in the design metadata item maps obtained from getEntityMetadata,
 * editing those maps in place. Any item named fid is renamed with a numeric suffix starting at 2.
 * After that, every name shared by more than one key is replaced with numbered variants. A set of
 * all names already seen keeps generated names from clashing with existing ones. Calling handle()
 * again on the same instance reuses the map, set and index filled by the first run.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.handle.modify.convert;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.hdtc.hrdbs.business.domain.metadata.impl.context.MetadataContext;
import kd.hr.hbp.common.util.HRStringUtils;

public class NodeFileNameRepeatConverter {

    private List<Map<String, Object>> entityMetaItemList;

    /**
     * Maps each item's Key to its FieldName; if two items share a Key, the later one's name wins.
     */
    private Map<String, String> fieldNameMap = Maps.newHashMap();
    /**
     * Holds every name found in the items plus every name handed out, so a generated name never
     * repeats one of them.
     */
    private Set<String> fieldSet = Sets.newHashSet();

    /**
     * Next suffix to try. It is shared across doModify calls, reset to 0 for each duplicated name,
     * and set to 2 for fid.
     */
    private int index = 0;

    public NodeFileNameRepeatConverter() {
        this.entityMetaItemList = MetadataContext.get().getDesignMetadataParser().getEntityMetadata();
    }

    public void handle(){
        modifyFieldNameRepeat();
    }

    /**
     * 字段名重复修改
     */
    private void modifyFieldNameRepeat(){
        entityMetaItemList.forEach(entityMap -> {
            fieldNameMap.put((String) entityMap.get("Key"), (String) entityMap.get("FieldName"));
            fieldSet.add((String) entityMap.get("FieldName"));
        });
        // Groups the non-empty names by value; a group longer than one means several keys use that
        // name.
        Map<String, List<String>> fieldListMap = fieldNameMap.keySet().stream().map(it->fieldNameMap.get(it))
                .filter(HRStringUtils::isNotEmpty).collect(Collectors.groupingBy(Function.identity()));
        // Example: a single item named fid becomes fid2, or fid3 if fid2 already exists.
        if(fieldSet.contains("fid")){
            index = 2;
            doModify("fid",false);
        }
        // Every item carrying a duplicated name is renamed, the first one included: two items
        // named fname become fname1 and fname2.
        fieldListMap.keySet().forEach(key -> {
            if(fieldListMap.get(key).size() > 1){
                doModify(key,true);
            }
        });
    }

    private void doModify(String key, boolean reset){
        if(reset){
            index = 0;
        }
        entityMetaItemList.forEach(node -> {
            if(HRStringUtils.equals((String) node.get("FieldName"), key)){
                node.put("FieldName", getFieldName(key));
            }
        });
    }

    private String getFieldName(String key){
        // An index of 0 means a fresh duplicate run, so the first suffix tried is 1.
        if (index == 0) {
            index++;
        }
        return getFieldNameAndCheckExists(key, index);
    }

    private String getFieldNameAndCheckExists(String key, int index){
        String fieldKey = key + index;
        // Only the local copy advances. A later call starts again from the field value and skips
        // over names this call added to fieldSet.
        while (fieldSet.contains(fieldKey)){
            index++;
            fieldKey = key + index;
        }
        fieldSet.add(fieldKey);
        return fieldKey;
    }
}
