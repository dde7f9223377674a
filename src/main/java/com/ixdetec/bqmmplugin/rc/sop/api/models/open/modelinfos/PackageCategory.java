/*
 * Plain holder for a category: guid, display name, its packages, code, active flag and region,
 * each behind an unchecked getter and setter.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos;

import java.util.List;

/**
 * A category of emoticon packages, identified by its code (e.g. "recommend").
 */
public class PackageCategory {

    private String guid;

    private String categoryName;

    /**
     * Getter and setter pass this list itself, so changes through either side are shared.
     */
    private List<EmoticonPackage> emoticonPackages;

    private String codeField;

    /**
     * A Boolean, so null is a third state beside true and false.
     */
    private Boolean isActive;

    /**
     * Free text; no format is checked here.
     */
    private String region;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public List<EmoticonPackage> getEmoticonPackages() {
        return emoticonPackages;
    }

    public void setEmoticonPackages(List<EmoticonPackage> emoticonPackages) {
        this.emoticonPackages = emoticonPackages;
    }

    public String getCodeField() {
        return codeField;
    }

    public void setCodeField(String codeField) {
        this.codeField = codeField;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
