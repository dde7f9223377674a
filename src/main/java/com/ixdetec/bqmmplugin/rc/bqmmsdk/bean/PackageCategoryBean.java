/*
 * Serializable category record that groups a list of EmojiPackage objects under a guid, a name, a
 * code and an active flag. Every field starts null and changes only through its setter, so callers
 * must expect a null list and a null flag.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.bean;

import java.io.Serializable;
import java.util.List;

public class PackageCategoryBean implements Serializable {
    //id
    private String guid;
    //类型名称
    private String categoryName;
    //拥有的素材分组
    private List<EmojiPackage> emojiPackages;
    //编号
    private String codeField;
    //是否激活
    private Boolean isActive;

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

    public List<EmojiPackage> getEmojiPackages() {
        return emojiPackages;
    }

    public void setEmojiPackages(List<EmojiPackage> emojiPackages) {
        this.emojiPackages = emojiPackages;
    }

    public String getCodeField() {
        return codeField;
    }

    public void setCodeField(String codeField) {
        this.codeField = codeField;
    }

    /**
     * Returns the boxed flag, which stays null until setActive is called, so unboxing it directly
     * can throw.
     */
    public Boolean getActive() {
        return isActive;
    }

    public void setActive(Boolean active) {
        isActive = active;
    }
}
