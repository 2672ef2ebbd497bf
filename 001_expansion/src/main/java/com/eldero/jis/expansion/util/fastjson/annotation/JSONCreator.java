package com.eldero.jis.expansion.util.fastjson.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * To resolve to a specific constructor or factory method for instantiation.
 * Note that this annotation must only be attached to a constructor or a factory
 * method.
 * 
 */
@Target(value={ElementType.CONSTRUCTOR,ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface JSONCreator {
}
