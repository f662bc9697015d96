/*
 * Wraps a job class in a cglib subclass so that each intercepted call goes through intercept.
 * Methods marked PrintMethodProcess get begin and end log lines. On failure, run also sends an
 * alarm mail, plus an SMS for XLStatDeadException, before rethrowing.
 */
package com.cyvolio.stat.job;

import com.cyvolio.stat.exception.XLStatDeadException;
import com.cyvolio.stat.exception.XLStatException;
import com.cyvolio.stat.job.annotation.PrintMethodProcess;
import com.cyvolio.stat.util.AlarmTool;

import java.lang.reflect.Method;

import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

import org.slf4j.Logger;

public class StatJobSimpleProxy implements MethodInterceptor {

	private Enhancer enhancer = new Enhancer();
	private Logger logger;
	private AlarmTool alarmTool = new AlarmTool(StatJobSimpleProxy.class.getSimpleName());

	public Logger getLogger() {
		return logger;
	}

	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	public StatJobSimpleProxy(Logger logger) {
		super();
		this.logger = logger;
	}

	/**
	 * Each call resets the shared Enhancer's superclass and callback; create uses the class's
	 * no-argument constructor.
	 */
	public Object getProxy(Class clazz) {
		enhancer.setSuperclass(clazz);
		enhancer.setCallback(this);
		return enhancer.create();
	}

	public Object intercept(Object obj, Method method, Object[] args,
			MethodProxy proxy) throws Throwable {
		String methodName = method.getName();
		Object object = null;
		String simplemethod = methodName +"()";
		PrintMethodProcess printMethodProcess = method.getAnnotation(PrintMethodProcess.class);
		if (printMethodProcess != null) {
			logger.info(simplemethod + " begin,args={}",args);
		}
		// Calls made through this inside run, such as parseRunArgs, also pass through the proxy
		// and get their own log lines.
		if ("run".equals(methodName)) {
			try {
				object = proxy.invokeSuper(obj, args);
			} catch (XLStatDeadException e) {
				// The dead case is caught first, so it alone also gets an SMS; every branch
				// rethrows after alerting, so callers still see the original failure.
				alarmTool.sendStatErrorMail(e);
				alarmTool.sendSMS(e.getMessage());
				logger.error(e.getMessage(), e);
				throw e;
			} catch (XLStatException e) {
				alarmTool.sendStatErrorMail(e);
				logger.error(e.getMessage(), e);
				throw e;
			} catch (Exception e) {
				alarmTool.sendStatErrorMail(e);
				logger.error(e.getMessage(), e);
				throw e;
			} finally {
				if (printMethodProcess != null) {
					logger.info(simplemethod + " end,args={}", args);
				}
			}
		} else {
			// Other methods pass straight through; their exceptions propagate without alarms.
			try {
				object = proxy.invokeSuper(obj, args);
			} finally {
				if (printMethodProcess != null) {
					logger.info(simplemethod + " end,args={}",  args);
				}
			}
		}
		return object;
	}

}
