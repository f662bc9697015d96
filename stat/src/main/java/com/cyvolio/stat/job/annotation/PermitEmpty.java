/*
 * Two-value flag, YES or NO, used by PK's permitEmpty element.
 */
package com.cyvolio.stat.job.annotation;

public enum PermitEmpty {
	
	YES, NO;

}
