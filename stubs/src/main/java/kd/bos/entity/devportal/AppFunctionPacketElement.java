package kd.bos.entity.devportal;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Host platform stand-in: a function packet (menu group) of an app, one per business unit.
 */
public class AppFunctionPacketElement {

    private String id;
    private LocaleString name;
    private String number;
    private short seq;
    private String leaf;
    private String parentName;
    private LocaleString description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public short getSeq() {
        return seq;
    }

    public void setSeq(short seq) {
        this.seq = seq;
    }

    public String getLeaf() {
        return leaf;
    }

    public void setLeaf(String leaf) {
        this.leaf = leaf;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public LocaleString getDescription() {
        return description;
    }

    public void setDescription(LocaleString description) {
        this.description = description;
    }
}
