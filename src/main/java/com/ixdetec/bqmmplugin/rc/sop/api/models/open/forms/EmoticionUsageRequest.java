/*
 * Request body grouping a list of EmoticionUsage entries with one package id; the list is stored
 * as given and both fields are null until set.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms;

import java.util.List;

public class EmoticionUsageRequest {

    private List<EmoticionUsage> usages;

    private String packageId;

    public List<EmoticionUsage> getUsages() {
        return usages;
    }

    public void setUsages(List<EmoticionUsage> usages) {
        this.usages = usages;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }
}
