/*
 * Signals failures in the asm package as a JSONException that carries only a message.
 */
package com.eldero.jis.expansion.util.fastjson.asm;

import com.eldero.jis.expansion.util.fastjson.JSONException;

public class ASMException extends JSONException {

    private static final long serialVersionUID = 1L;

    public ASMException(String message){
        super(message);
    }
}
