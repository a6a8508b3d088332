/*
 * Mutable holder for one Rubus item: a uid, the dmsFlags and rubusValue integers and a luggage
 * tag, each read and written through a plain getter and setter with no validation. A new instance
 * has null strings and zero integers until its setters run.
 */
package com.brivirix.hd3.domain.model.rubus;

/**
 * Rubus Item Entity
 */
public class RubusItem {

    private String uid;
    private int dmsFlags;
    private int rubusValue;
    private String luggageTag;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getDmsFlags() {
        return dmsFlags;
    }

    public void setDmsFlags(int dmsFlags) {
        this.dmsFlags = dmsFlags;
    }

    public int getRubusValue() {
        return rubusValue;
    }

    public void setRubusValue(int rubusValue) {
        this.rubusValue = rubusValue;
    }

    public String getLuggageTag() {
        return luggageTag;
    }

    public void setLuggageTag(String luggageTag) {
        this.luggageTag = luggageTag;
    }
}
