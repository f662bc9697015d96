/*
 * Runtime-visible annotation whose permitEmpty setting defaults to PermitEmpty.NO when omitted.
 */
package com.cyvolio.stat.job.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
/**
 * 该成员变量为主健
 *
 */
public @interface PK {
	PermitEmpty permitEmpty() default PermitEmpty.NO;
}
