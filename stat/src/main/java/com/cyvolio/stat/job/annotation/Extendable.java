package com.cyvolio.stat.job.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 标记该类是否可以扩展,即为接口或者抽象类,加注解Extendable的类,可进行扩展
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Extendable {

}
