/*
 * Serializable holder of three string values, update, dataList and baseUrl, which are set and read
 * only through plain accessors.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.bean;

import com.ixdetec.bqmmplugin.rc.baseframe.db.annotation.Transient;

import java.io.Serializable;

public class KeywordPackage implements Serializable {
    /**
     * The fixed serial id keeps serialized instances readable as long as the fields stay
     * compatible; the annotation comes from the project's own db annotation package.
     */
    @Transient
    private static final long serialVersionUID = 3856848005494457818L;
    private String update;
    private String dataList;
    private String baseUrl;

    public String getUpdate() {
        return update;
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public String getDataList() {
        return dataList;
    }

    public void setDataList(String dataList) {
        this.dataList = dataList;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
