package com.eldero.jis.expansion.util.fastjson;

/**
 * An object can implement this interface to supply its own JSON
 * serialization.
 *
 * <p/>
 *
 * Implementations of this interface must take care to return proper JSON values.
 */
public interface JSONAware {
    /**
     * @return JSON string
     */
    String toJSONString();
}
