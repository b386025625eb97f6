/*
 * Describes one argument nested inside @Constructor or @Factory; a non-empty ref makes the
 * processor record a reference instead of a literal value.
 */
package kr.co.lansano.live.annotation.service;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An empty target list means Arg can only be a member value of another annotation, never placed on
 * a declaration.
 */
@Documented
@Target({})
@Retention(RetentionPolicy.RUNTIME)
public @interface Arg {
	String type() default "java.lang.String";
	String value() default "";
	String ref() default "";
}
