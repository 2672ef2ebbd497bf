package com.eldero.jis.expansion.util.fastjson;

/**
 * Unchecked error of the JSON utilities.
 */
public class JSONException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Only a message is kept; this constructor takes no cause.
     */
    public JSONException(String message){
        super(message);
    }
}
