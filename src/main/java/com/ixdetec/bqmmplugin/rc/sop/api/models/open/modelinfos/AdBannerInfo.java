/*
 * Plain holder for one banner: its guid and name, the packages it promotes, a code, an active flag
 * and create and update times, all read and written through unchecked accessors.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos;

import java.util.Date;
import java.util.List;

/**
 * An ad banner and the emoticon packages it promotes.
 */
public class AdBannerInfo {

    private String guid;

    private String bannerName;

    private List<EmoticonPackage> emoticionPackages;

    private String codeField;

    /**
     * A Boolean, so it can be null as well as true or false.
     */
    private Boolean isActive;

    /**
     * Kept as Date objects; the getters hand out the stored instances, which a caller can change
     * in place.
     */
    private Date createtime;

    private Date updatetime;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getBannerName() {
        return bannerName;
    }

    public void setBannerName(String bannerName) {
        this.bannerName = bannerName;
    }

    /**
     * The getter and setter pass the list itself, so a caller's later changes show up here.
     */
    public List<EmoticonPackage> getEmoticionPackages() {
        return emoticionPackages;
    }

    public void setEmoticionPackages(List<EmoticonPackage> emoticionPackages) {
        this.emoticionPackages = emoticionPackages;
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

    public Date getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }

    public Date getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(Date updatetime) {
        this.updatetime = updatetime;
    }
}
