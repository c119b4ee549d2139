package com.android.dazhihui.response.binding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** How ReflectParser reads a response class: indexed = from row 0, else from single values. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface BindConfig {
   boolean indexed() default true;
}
