package com.cyvolio.stat.job;

import com.cyvolio.stat.exception.XLStatException;
import com.cyvolio.stat.job.context.JobExecutionContext;

/**
 * Lifecycle of a stat job. AbstractXLStatJob's run calls initResource, execute and
 * releaseResource in that order.
 */
public interface IXLStatJob {

	public void initResource(String[] args,JobExecutionContext jobExecutionContext) throws XLStatException;

	public boolean execute(String[] args,JobExecutionContext jobExecutionContext) throws XLStatException;

	public void releaseResource(String[] args,JobExecutionContext jobExecutionContext) throws XLStatException;
	public boolean run(String[] args, JobExecutionContext jobExecutionContext) throws XLStatException;
}
