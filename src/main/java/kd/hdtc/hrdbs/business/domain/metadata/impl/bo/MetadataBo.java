/*
 * Holds a metadata record's id, number, master id, inherit path, ISV and last modification date.
 * Each field has a plain getter and setter, and the class has no other logic.
 */
package kd.hdtc.hrdbs.business.domain.metadata.impl.bo;

import java.util.Date;

/**
 * 元数据返回实体
 */
public class MetadataBo {

    private String id;

    private String number;

    private String masterId;

    private String inheritPath;

    private String isv;

    /**
     * The getter and setter pass the same Date instance through, so a caller who mutates it
     * changes this object's value too.
     */
    private Date modifyDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getInheritPath() {
        return inheritPath;
    }

    public void setInheritPath(String inheritPath) {
        this.inheritPath = inheritPath;
    }

    public Date getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String getMasterId() {
        return masterId;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    public String getIsv() {
        return isv;
    }

    public void setIsv(String isv) {
        this.isv = isv;
    }
}
