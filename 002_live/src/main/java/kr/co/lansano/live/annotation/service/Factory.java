/*
 * Nested in @Service to name a factory method plus a class or ref supplying it; the processor
 * ignores it unless method and one of clazz or ref are non-empty.
 */
package kr.co.lansano.live.annotation.service;

import java.lang.annotation.Documented;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface Factory {
	String clazz() default "";
	String ref() default "";
	String method() default "";
	
	Arg[] args() default {};
}
