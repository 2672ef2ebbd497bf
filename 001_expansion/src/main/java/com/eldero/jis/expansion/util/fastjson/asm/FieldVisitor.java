/*
 * A field callback whose single method, visitEnd, marks the end of that field.
 */
package com.eldero.jis.expansion.util.fastjson.asm;

public interface FieldVisitor {
    void visitEnd();
}
