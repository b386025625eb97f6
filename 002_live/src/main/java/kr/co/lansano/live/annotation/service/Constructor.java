/*
 * Marks the constructor whose Arg list the processor records; only the first such constructor in a
 * class is read.
 */
package kr.co.lansano.live.annotation.service;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.CONSTRUCTOR})
@Retention(RetentionPolicy.RUNTIME)
public @interface Constructor {
	Arg[] value() default {};
}
