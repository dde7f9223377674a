/*
 * Guid and label of one tag; EmoticonPackage's parser fills both and throws if either key is
 * missing.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos;

/**
 * A label attached to an emoticon.
 */
public class Tags {

    private String guid;

    private String label;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
