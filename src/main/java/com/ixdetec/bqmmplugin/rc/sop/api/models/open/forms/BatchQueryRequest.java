package com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms;

import java.util.List;

/**
 * Body of a lookup by several codes, sent as {"codes":[...]}.
 */
public class BatchQueryRequest {

    private List<String> codes;

    public void setCodes(List<String> codes) {
        this.codes = codes;
    }
}
