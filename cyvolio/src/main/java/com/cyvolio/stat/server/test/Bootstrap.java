/*
 * Starts the page-view HTTP service, or asks a running one to stop. It first loads log4j settings,
 * then properties from the file named by the "profile.pvreceiver" system property, or else from a
 * classpath resource. start wires a PageViewAdapter into an HttpServiceImp, listens on a loopback
 * shutdown port, and runs a thread that stops the service and exits when it receives the shutdown
 * byte. stop connects to that port, sends the byte, and reports success only if the same byte
 * comes back.
 */
package com.cyvolio.stat.server.test;

import com.cyvolio.stat.util.net.HttpService;
import com.cyvolio.stat.util.net.imp.HttpServiceImp;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public abstract class Bootstrap {

	private static Logger logger = Logger.getLogger(Bootstrap.class);
	/**
	 * The one-byte shutdown command; both sides compare only this first byte.
	 */
	private static final byte[] shutdownopt = { (byte) 0xFF };

	private Bootstrap() {
	}

	public static void main(String[] args) throws Throwable {

		logger.error("......");
		try {
			String propertyFile = "META-INF/log4j.properties";
			URL configUrl = Thread.currentThread().getContextClassLoader().getResource(propertyFile);
			// A failure to load the log4j settings is ignored and startup continues.
			PropertyConfigurator.configure(configUrl);
		} catch (Exception e) {
		}
		Properties prop = new Properties();
		String profile = System.getProperty("profile.pvreceiver");
		InputStream in = profile != null ? new FileInputStream(profile) 
			: Bootstrap.class.getResourceAsStream("/META-INF/pvreceiver.properties");
		prop.load(in);
		in.close();
		// The match is case-insensitive and looks anywhere in the first argument: "Stop" or
		// "shutdownNow" stops, while no argument or "run" starts.
		if (args == null || args.length == 0 
				|| (args[0].toLowerCase().indexOf("stop") == -1 && 
				args[0].toLowerCase().indexOf("shutdown") == -1))
			Bootstrap.start(prop);
		else
			Bootstrap.stop(prop);
	}

	private static void stop(Properties prop) throws Throwable {
		// shutdownport, like port and threadcount in start, is required, and a missing key makes
		// parseInt throw.
		int shutdownport = Integer.parseInt(prop.getProperty("shutdownport"));
		try {
			Socket socket = new Socket("127.0.0.1", shutdownport);
			OutputStream out = socket.getOutputStream();
			out.write(shutdownopt);
			out.flush();
			byte[] result = new byte[1];
			// Blocks until the server answers or closes; on close, result stays 0 and the check
			// below fails.
			socket.getInputStream().read(result);
			boolean flag = result[0] == shutdownopt[0];
			logger.error("服务器关闭" + (flag ? "成功" : "失败"));
		} catch (ConnectException ex) {
			logger.fatal("服务器连接不上或未启动.", ex);
		}
	}
	
	private static void start(Properties prop) throws Throwable {
		int port = Integer.parseInt(prop.getProperty("port"));
		int threadCount = Integer.parseInt(prop.getProperty("threadcount"));
		int shutdownport = Integer.parseInt(prop.getProperty("shutdownport"));
		final HttpService service = new HttpServiceImp();
		service.setPort(port);
		service.setThreadCount(threadCount);
		PageViewConfig config = new PageViewConfig();
		PageViewAdapter adapter = PageViewAdapter.getInstance(config);
		service.setAdapter(adapter);
		// only this machine may send the shutdown byte: stop connects to 127.0.0.1
		final ServerSocket server = new ServerSocket(shutdownport, 50, InetAddress.getByName("127.0.0.1"));
		new Thread() {
			public void run() {
				try {
					byte[] result = new byte[1];
					Socket socket = null;
					while ((socket = server.accept()) != null) {
						logger.info("服务器接收到关闭指令.");
						try {
							socket.getInputStream().read(result);
							// Any other byte is ignored; the socket is closed and the loop waits
							// for the next connection.
							if (result[0] == shutdownopt[0]) {
								int status = 1;
								try {
									logger.info("服务器正在关闭...");
									try {
										// A failure while stopping is printed, and shutdown
										// continues so that the reply is still sent.
										service.stop();
									} catch (Throwable x) {
										x.printStackTrace();
									}
									OutputStream out = socket.getOutputStream();
									// Echoing the byte back is what stop treats as success.
									out.write(Bootstrap.shutdownopt);
									out.flush();
									server.close();
									logger.info("服务器关闭完毕.");
									logger.info("record serviced:" + PageViewAdapter.countRecieve);
								} finally {
									// The process ends with status 1 even when an exception skips
									// the reply.
									System.exit(status);
								}
							}
						} catch (Exception ex2) {
							ex2.printStackTrace();
						} finally {
							socket.close();
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
		service.start();
		logger.info("\n服务器启动完毕.");
	}
}
