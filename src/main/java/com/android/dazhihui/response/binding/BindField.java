/*
 * Names the result key that ReflectParser reads into the annotated field; kept at runtime so
 * reflection can see it.
 */
package com.android.dazhihui.response.binding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface BindField {
   String value() default "";
}
