/*
 * Marks a class as a DAO service named and typed like @Service, to which the processor adds a
 * datasource property referencing dsn and a sql property holding sql literally. Both dsn and sql
 * must be given.
 */
package kr.co.lansano.live.annotation.service;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface JdbcDao {
	String   name()                 default ""; // real name :  class name
	String   inf()                  default ""; // real name :  class name
	boolean  singleton()            default true;
	String   dsn();
	String   sql();
}
