package com.cyvolio.stat.job.context;

import java.util.HashMap;

/**
 * Data that the steps of one job run share through their JobExecutionContext.
 */
public class JobDataMap extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

}
