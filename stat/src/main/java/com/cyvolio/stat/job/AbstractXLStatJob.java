/*
 * Turns command-line flags into the balance and game fields, then runs the job's lifecycle around
 * them. Flags are matched without regard to case, and each one takes the next argument as its
 * value. The -date and -hour values are checked by DateUtil, while the -gameid and -year values
 * are taken as given.
 */
package com.cyvolio.stat.job;

import com.cyvolio.stat.exception.XLStatException;
import com.cyvolio.stat.job.annotation.PrintMethodProcess;
import com.cyvolio.stat.job.context.JobExecutionContext;
import com.cyvolio.stat.util.DateUtil;
import com.cyvolio.stat.util.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for stat jobs. run parses the arguments into the balance fields, then brackets execute
 * between initResource and releaseResource. run is not final, so StatJobSimpleProxy can intercept it.
 */
public abstract class AbstractXLStatJob implements IXLStatJob {
	protected String balanceYear=null;
	protected String balanceDate=null;
	protected String balanceHour=null;
	protected String gameId=null;
	protected Logger logger = LoggerFactory
			.getLogger(this.getClass());
	@PrintMethodProcess
	protected void parseRunArgs(String[] args,JobExecutionContext jobExecutionContext) throws XLStatException
	{
		// Null or empty args leave every field at null.
		if(null!=args && args.length>0)
		{
			for(int i=0;i<args.length;i++)
			{
				String arg=args[i];
				if(StringUtil.isNotEmpty(arg) && arg.equalsIgnoreCase("-date"))
				{
					// A trailing -date or a bad value fails with an unchecked
					// IllegalArgumentException, not an XLStatException.
					if(i>=args.length-1 || !DateUtil.isDate(args[i+1]))
					{
						throw new IllegalArgumentException("The format of -date yyyy-MM-dd is error!");
					}
					this.balanceDate=args[i+1];
				}
				else if(StringUtil.isNotEmpty(arg) && arg.equalsIgnoreCase("-gameid"))
				{
					// A trailing -gameid is ignored and leaves gameId unchanged.
					if(i<args.length-1)
					{
						this.gameId=args[i+1];
					}
					
				}
				else if(StringUtil.isNotEmpty(arg) && arg.equalsIgnoreCase("-year"))
				{
					if(i<args.length-1)
					{
						this.balanceYear=args[i+1];
					}
					
				}
				else if(StringUtil.isNotEmpty(arg) && arg.equalsIgnoreCase("-hour"))
				{
					if(i>=args.length-1 || !DateUtil.isHour(args[i+1]))
					{
						throw new IllegalArgumentException("The format of -hour XX is error!");
					}
					this.balanceHour=args[i+1];
					// Scanning stops here, so flags after -hour are never read: "-hour 05 -gameid
					// g1" leaves gameId null.
					break;
				}
			}
		}
	}
	@Override
	@PrintMethodProcess
	public boolean run(String[] args,JobExecutionContext jobExecutionContext) throws XLStatException {
		// Parsing runs before the try, so a parse failure skips both initResource and
		// releaseResource.
		this.parseRunArgs(args,jobExecutionContext);
		try
		{
			this.initResource(args,jobExecutionContext);
			return this.execute(args,jobExecutionContext);
		}finally
		{
			// Runs whether initResource or execute returned or threw.
			this.releaseResource(args,jobExecutionContext);
		}
	}

}
