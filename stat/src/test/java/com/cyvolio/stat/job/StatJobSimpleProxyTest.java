package com.cyvolio.stat.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyvolio.stat.exception.XLStatDeadException;
import com.cyvolio.stat.exception.XLStatException;
import com.cyvolio.stat.job.context.JobExecutionContext;
import com.cyvolio.stubs.SmsGatewayStandIn;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.LoggerFactory;

/**
 * Jobs run as the library runs them: proxied by StatJobSimpleProxy. Alarm mail goes to GreenMail
 * on 127.0.0.1:25 (config.properties), SMS to the gateway stand-in of stubs/.
 */
public class StatJobSimpleProxyTest {

	public static class RecordingJob extends AbstractXLStatJob {
		@SuppressWarnings("unchecked")
		private void step(JobExecutionContext context, String name) {
			// The list lives in the context rather than the job because the test never holds the
			// job object the proxy runs.
			List<String> steps = (List<String>) context.getJobDataMap().get("steps");
			if (steps == null) {
				context.getJobDataMap().put("steps", steps = new ArrayList<String>());
			}
			steps.add(name);
		}

		public void initResource(String[] args, JobExecutionContext context) throws XLStatException {
			// Records the fields filled from the run arguments; an option that was not given shows
			// as null, as in "init 2026-12-01 null null null".
			step(context, "init " + balanceDate + " " + balanceHour + " " + gameId + " " + balanceYear);
		}

		public boolean execute(String[] args, JobExecutionContext context) throws XLStatException {
			step(context, "execute");
			return true;
		}

		public void releaseResource(String[] args, JobExecutionContext context) throws XLStatException {
			step(context, "release");
		}
	}

	/**
	 * execute throws instead of recording, so the steps show whether releaseResource still runs
	 * after a dead-source failure.
	 */
	public static class DeadJob extends RecordingJob {
		public boolean execute(String[] args, JobExecutionContext context) throws XLStatException {
			throw new XLStatDeadException("stat source is gone");
		}
	}

	private static GreenMail smtp;
	private static SmsGatewayStandIn sms;
	private static final List<String> logged = new ArrayList<String>();

	@BeforeClass
	public static void startServers() throws Exception {
		smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		// the sender account of config.properties
		smtp.setUser("xlstat@localhost", "xlstat", "xlstat");
		smtp.start();
		sms = SmsGatewayStandIn.start();
		// The proxy logs to the slf4j logger "proxy-test"; the tests rely on those messages
		// reaching this log4j appender, which keeps only the rendered text.
		org.apache.log4j.Logger.getLogger("proxy-test").addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				logged.add(event.getRenderedMessage());
			}
			public void close() {
			}
			public boolean requiresLayout() {
				return false;
			}
		});
	}

	@AfterClass
	public static void stopServers() {
		smtp.stop();
		sms.stop();
	}

	@Before
	public void reset() throws Exception {
		// The servers and the log list are static and shared by all tests, so each test must start
		// from empty mail, SMS and log state.
		smtp.purgeEmailFromAllMailboxes();
		sms.getAccepted().clear();
		logged.clear();
	}

	private static <T> T proxy(Class<T> jobClass) {
		return jobClass.cast(new StatJobSimpleProxy(LoggerFactory.getLogger("proxy-test")).getProxy(jobClass));
	}

	@Test
	public void runParsesArgumentsAndBracketsExecute() throws Exception {
		JobExecutionContext context = XLStatJobFactory.getDefaultJobExecutionContext();
		// The expected init line shows that "-DATE" is accepted in upper case and that the first
		// "-gameid", g7, is kept while the later "ignored" is dropped.
		boolean result = proxy(RecordingJob.class).run(new String[] { "-DATE", "2026-12-01", "-gameid", "g7",
				"-year", "2026", "-hour", "05", "-gameid", "ignored" }, context);
		assertTrue(result);
		assertEquals(Arrays.asList("init 2026-12-01 05 g7 2026", "execute", "release"),
				context.getJobDataMap().get("steps"));
		assertTrue(logged.toString(), logged.get(0).startsWith("run() begin,args=[-DATE, 2026-12-01"));
		assertTrue(logged.toString(), logged.get(logged.size() - 1).startsWith("run() end"));
		assertEquals(0, smtp.getReceivedMessages().length);
	}

	@Test
	public void badArgumentsFailBeforeInitResourceAndSendAlarmMail() throws Exception {
		// A date with slashes, a "-date" with no value and a one-digit hour must each be refused
		// before initResource runs, which the null "steps" list proves.
		for (String[] args : new String[][] { { "-date", "2026/12/01" }, { "-date" }, { "-hour", "7" } }) {
			JobExecutionContext context = XLStatJobFactory.getDefaultJobExecutionContext();
			try {
				proxy(RecordingJob.class).run(args, context);
				fail(Arrays.toString(args));
			} catch (IllegalArgumentException expected) {
			}
			assertEquals(null, context.getJobDataMap().get("steps"));
		}
		// Each refused run sends one alarm mail, so three are awaited; the body holds the
		// exception text and a stack trace joined by "<br>", and no SMS is sent.
		assertTrue(smtp.waitForIncomingEmail(5000, 3));
		MimeMessage mail = smtp.getReceivedMessages()[0];
		assertEquals("alarm@localhost", mail.getAllRecipients()[0].toString());
		String body = (String) mail.getContent();
		assertTrue(body, body.contains("java.lang.IllegalArgumentException: The format of -date yyyy-MM-dd is error!"));
		assertTrue(body, body.contains("<br>at com.cyvolio.stat.job.AbstractXLStatJob.parseRunArgs"));
		assertTrue(sms.getAccepted().isEmpty());
	}

	@Test
	public void deadJobSendsMailAndSmsReleasesAndRethrows() throws Exception {
		JobExecutionContext context = XLStatJobFactory.getDefaultJobExecutionContext();
		try {
			proxy(DeadJob.class).run(new String[] { "-date", "2026-12-01" }, context);
			fail();
		} catch (XLStatDeadException expected) {
			assertEquals("stat source is gone", expected.getMessage());
		}
		// The steps show init then release with no execute entry, so release runs and the original
		// exception reaches the caller.
		assertEquals(Arrays.asList("init 2026-12-01 null null null", "release"), context.getJobDataMap().get("steps"));
		assertTrue(smtp.waitForIncomingEmail(5000, 1));
		assertTrue(((String) smtp.getReceivedMessages()[0].getContent()).contains("XLStatDeadException: stat source is gone"));
		assertEquals(Arrays.asList("13800000000 stat source is gone,详情请查看邮件"), sms.getAccepted());
	}
}
