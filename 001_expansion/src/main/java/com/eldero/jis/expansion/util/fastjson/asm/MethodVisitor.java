/*
 * Receives a method body as a stream of JVM bytecode instructions, with one callback per
 * instruction form and labels marking jump targets.
 */
package com.eldero.jis.expansion.util.fastjson.asm;

public interface MethodVisitor {
    void visitInsn(int opcode);

    void visitIntInsn(int opcode, int operand);

    void visitVarInsn(int opcode, int var);

    void visitTypeInsn(int opcode, String type);

    void visitFieldInsn(int opcode, String owner, String name, String desc);

    void visitMethodInsn(int opcode, String owner, String name, String desc);

    void visitJumpInsn(int opcode, Label label);

    void visitLabel(Label label);

    void visitLdcInsn(Object value);

    void visitIincInsn(int var, int increment);

    /**
     * The maximum operand stack depth and the number of local variable slots that the method's
     * code needs.
     */
    void visitMaxs(int maxStack, int maxLocals);

    void visitEnd();
}
