package com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil;

/**
 * Default colours read by ResourceUtils.getDefaultColor through reflection, by the field name
 * DEFAULT_COLOR_ plus the upper-cased resource name. The fields must stay public.
 */
public class DefaultResValues {
    public static final int DEFAULT_COLOR_BQMM_MESSAGE_TIP_BACKGROUND_COLOR = 0xFFEEEEEE;
    public static final int DEFAULT_COLOR_BQMM_MESSAGE_TIP_TEXT_COLOR_1 = 0xFF999999;
    public static final int DEFAULT_COLOR_BQMM_MESSAGE_TIP_TEXT_COLOR_2 = 0xFF36CAB6;
}
