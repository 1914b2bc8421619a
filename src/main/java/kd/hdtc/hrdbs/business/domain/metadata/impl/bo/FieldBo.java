/*
 * Resolves a dotted property path such as "dept.name" against an entity's metadata. It follows
 * basedata references from entity to entity and records the final property name and the last
 * referenced entity. The constructor sets only the starting entity and the path. Call init()
 * before reading fieldNumber, baseEntityNumber or baseEntityId, since only init fills them.
 * baseEntityId is then looked up as a form id from the referenced entity number.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.bo;

import com.google.common.base.Splitter;

import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.hdtc.hrdbs.business.domain.metadata.impl.util.MetadataUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;

public class FieldBo {
    private static final Log LOG = LogFactory.getLog(FieldBo.class);
    private String entityNumber;

    private String number;

    private String fieldNumber;

    private String baseEntityNumber;

    private String baseEntityId;

    private String type;

    public FieldBo(String entityNumber, String number) {
        this.entityNumber = entityNumber;
        this.number = number;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public String getNumber() {
        return number;
    }

    public String getFieldNumber() {
        return fieldNumber;
    }

    public void setFieldNumber(String fieldNumber) {
        this.fieldNumber = fieldNumber;
    }

    public String getBaseEntityNumber() {
        return baseEntityNumber;
    }

    public void setBaseEntityNumber(String baseEntityNumber) {
        this.baseEntityNumber = baseEntityNumber;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public void init() {
        List<String> numberPropList = Splitter.on(".")
                .trimResults()
                .splitToList(this.getNumber());
        // Starts at segment 0 on the owning entity. Splitter keeps empty segments, so "a..b"
        // yields three segments, one of them empty.
        this.initFieldProp(numberPropList, 0, this.entityNumber);
        // Only a path that crosses a basedata property sets baseEntityNumber; otherwise
        // baseEntityId keeps whatever value it had before.
        if (StringUtils.isNotEmpty(this.baseEntityNumber)) {
            this.baseEntityId = MetadataDao.getIdByNumber(this.baseEntityNumber, MetaCategory.Form);
        }
    }

    /**
     * Walks the dotted property path, following basedata references into their entities.
     */
    private void initFieldProp(List<String> numberPropList, int index, String entityNumber) {
        // Each segment must name a property of the entity reached so far. A basedata segment is
        // followed into its entity unless it is the last one.
        MainEntityType mainEntityType = MetadataUtils.getMainEntityType(entityNumber);
        String numberProp = numberPropList.get(index);
        DynamicProperty property = mainEntityType.getProperty(numberProp);
        if (property instanceof BasedataProp) {
            // Records each basedata entity it passes, so after the walk this holds the last one
            // reached, even when the final segment is a plain field.
            this.baseEntityNumber = ((BasedataProp) property).getBaseEntityId();
            index ++;
            // Example: "dept.name", where dept references entity D, gives baseEntityNumber D, then
            // a recursion on D with "name", so fieldNumber is "name". The path "dept" alone ends
            // here with fieldNumber "dept".
            if (index < numberPropList.size()) {
                this.initFieldProp(numberPropList, index, this.baseEntityNumber);
            } else {
                this.fieldNumber = property.getName();
            }
        } else {
            // A non-basedata segment ends the walk, and any segments after it are not read.
            this.fieldNumber = property.getName();
        }
    }
}
