package com.android.dazhihui.response.binding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A field read from the reply's single values (outside the rows), by its key. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface HeaderField {
   String value() default "";
}
