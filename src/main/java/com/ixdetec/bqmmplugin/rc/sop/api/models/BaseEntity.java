package com.ixdetec.bqmmplugin.rc.sop.api.models;

import java.io.Serializable;

/**
 * Base of the serializable request entities.
 */
public class BaseEntity implements Serializable {
}
