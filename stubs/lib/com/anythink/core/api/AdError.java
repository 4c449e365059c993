// Stand-in for the TopOn ad SDK (com.anythink): an ad error (code and description); the callers
// log it through toString().
package com.anythink.core.api;

public class AdError {
    public static final String NOT_INITIALIZED = "1001";
    public static final String UNKNOWN_PLACEMENT = "1002";
    public static final String AD_NOT_READY = "1003";

    private final String code;
    private final String desc;

    public AdError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", desc=" + desc + "}";
    }
}
