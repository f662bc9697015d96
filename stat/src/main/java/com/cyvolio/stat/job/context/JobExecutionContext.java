/*
 * Holds a single JobDataMap created with the context; the getter returns that same instance.
 */
package com.cyvolio.stat.job.context;

public class JobExecutionContext {
	
	private JobDataMap jobDataMap=new JobDataMap();

	public JobDataMap getJobDataMap() {
		return jobDataMap;
	}

}
