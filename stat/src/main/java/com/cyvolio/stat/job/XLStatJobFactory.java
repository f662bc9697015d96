/*
 * Hands out a fresh, empty JobExecutionContext on every call.
 */
package com.cyvolio.stat.job;

import com.cyvolio.stat.job.context.JobExecutionContext;

public class XLStatJobFactory {
	public static JobExecutionContext getDefaultJobExecutionContext()
	{
		return new JobExecutionContext();
	}
}
