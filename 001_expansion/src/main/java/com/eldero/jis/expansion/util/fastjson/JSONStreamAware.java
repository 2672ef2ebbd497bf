package com.eldero.jis.expansion.util.fastjson;

import java.io.IOException;

/**
 * Beans that support customized output of JSON text to a writer shall implement
 * this interface.
 */
public interface JSONStreamAware {
    /**
     * write JSON string to Appendable
     *
     * @param writer
     *            write the JSON string to the Appendable.
     * @throws IOException
     *             if an I/O error occurs
     */
    void writeJSONString(Appendable writer) throws IOException;
}
