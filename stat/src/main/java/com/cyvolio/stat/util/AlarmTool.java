/*
 * Sends failure alerts for the stat program as HTML mail and as SMS through an HTTP gateway.
 * Addresses, servers and credentials are read from ConfigUtil on each send. The mail helpers build
 * a body carrying appName, host and the error text, then hand it to sendMail. sendSMS fans one
 * message out to every configured phone. Most delivery errors are caught and logged or printed
 * rather than thrown.
 */
package com.cyvolio.stat.util;

import com.sun.org.apache.xerces.internal.impl.dv.util.Base64;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmTool {
	private Logger log = LoggerFactory.getLogger(AlarmTool.class);
	private final String appName;
	/**
	 * Host name shown in every mail body; the one-argument constructor fills it from the local
	 * machine.
	 */
	private String host = "";
	


	public AlarmTool(Logger log,String appName,String host) {
		this.log = log;
		this.appName = appName;
		this.host= host;
	}
	public AlarmTool(String appName,String host) {
		this.appName = appName;
		this.host= host;
	}
	public AlarmTool(String appName) {
		this.appName = appName;
		this.host= initHost();
	}
	
	/**
	 * Falls back to "localhost" when the local host name cannot be resolved.
	 */
	private String initHost(){
		String host = "localhost";
		try {
			host = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}  
		return host;
	}
	

	
	
	public String getAppName() {
		return appName;
	}
	public String getHost() {
		return host;
	}
	public void sendHtmlMail(String subject,Throwable e){
		String msg = getPrintStackTrace(e);	
		sendHtmlMail(subject,msg);
	}

	/**
	 * The error text goes into the body as is, so a trace from getPrintStackTrace keeps its <br>
	 * breaks. With no mailtoaddress configured, nothing is sent and only an error is logged.
	 */
	public void sendHtmlMail(String subject,String error){		
	   	String mailtoaddress = ConfigUtil.getMailtoaddress();
		StringBuilder mailContent =new StringBuilder("<html><body>");
  		mailContent.append("<h2>").append(appName).append("</h2>");
  		mailContent.append("<P>host：").append(host).append("</p>");
  		mailContent.append("<p>program source throw exception "+error+"</p>");
  		mailContent.append("</body></html>");
		if(mailtoaddress!=null){		
			try {
				sendMail(subject,mailContent.toString(),mailtoaddress);
			} catch (MessagingException e1) {
				e1.printStackTrace();
				log.error(e1.getMessage(), e1);
			}
		}
		else{
			log.error("send mail error,mailtoaddress is null.");
		}
	}
	
	
	/**
	 * Stat error and data notice mails differ only in their fixed subject; the Throwable forms
	 * first render the trace with getPrintStackTrace.
	 */
	public void sendStatErrorMail(String error) {
		String subject="结算程序报警";
		sendHtmlMail(subject,error);	
	}
	
	public void sendStatErrorMail(Throwable e) {		
		String subject="结算程序报警";
		String msg = getPrintStackTrace(e);	
		sendHtmlMail(subject,msg);	
	}

	public void sendDataNoticeMail(Throwable e) {		
		String msg = getPrintStackTrace(e);	   	
		String subject="结算程序数据提醒";			
		sendHtmlMail(subject,msg);	
	}

	public void sendDataNoticeMail(String error) {
		String subject="结算程序数据提醒";
		sendHtmlMail(subject,error);		
	}

	
	/**
	 * Sends one request per comma-separated number in smstophonenumber, each text ending in a
	 * fixed suffix that points to the mail; a missing setting sends nothing.
	 */
	public void sendSMS(String error) {
		String smstophonenumber = ConfigUtil.getSmstoaddress();
		String more = ",详情请查看邮件";
		if(smstophonenumber!=null){
			String[] phones = smstophonenumber.split(",");				
			if(phones!=null && phones.length>0){
				for(String phone:phones){
					sendSMS(error+more,phone);
				}
			}
		}
	}

	/**
	 * Builds the exception's toString followed by one "<br>at frame" per stack element, e.g. two
	 * frames give "E<br>at f1<br>at f2"; causes are not included.
	 */
	public String getPrintStackTrace(Throwable e) {
		StringBuilder sb = new StringBuilder();
		sb.append(e);
		StackTraceElement[] trace = e.getStackTrace();        
		for (int i=0; i < trace.length; i++)
			sb.append("<br>at " + trace[i]);   
		return sb.toString();
	}

	/**
	 * Sends the text to one phone through the SMS gateway.
	 * @param text
	 * @param phoneno
	 * @return always null
	 */
	public String sendSMS(String text,String phoneno) {
		String UTF_CODE="UTF-8";
		String host = ConfigUtil.getPropertyValue("sms_server_host");
		String port = ConfigUtil.getPropertyValue("sms_server_port");
		String md5key = ConfigUtil.getPropertyValue("sms_server_key");
		String aid = ConfigUtil.getPropertyValue("sms_server_aid");
		HttpURLConnection connector = null;
		URL url = null;
		try {
			// Signed part of the query: phone, aid and the current time to the second, in that
			// order.
			StringBuilder authBuilder=new StringBuilder();			
			authBuilder.append("phone=").append(phoneno)
				 .append("&aid=").append(aid)
				 .append("&time="+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
			
			StringBuilder requestUrl=new StringBuilder();
			requestUrl.append("http://"+host+":"+port+"/sms?");
			requestUrl .append(authBuilder.toString());
			// verify is the lowercase MD5 of exactly the signed string plus the key, so the signed
			// string and the query must stay identical. content is the UTF-8 text in Base64, then
			// URL-encoded.
			requestUrl .append("&verify=" + URLEncoder.encode(MD5Util.mD5Encode(authBuilder.toString()+md5key).toLowerCase(), UTF_CODE))			 
			 .append("&content=" + URLEncoder.encode(
					 Base64.encode(text.getBytes(UTF_CODE)),UTF_CODE)
					 );
			url = new URL(requestUrl.toString());
			connector = (HttpURLConnection) url.openConnection();
			connector.setRequestMethod("GET");
			connector.setDoOutput(true);
			connector.getOutputStream().flush();
			connector.getOutputStream().close();
			InputStream in = connector.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(in));
			// Only the first response line is read, and it is only logged.
			String returnValue = rd.readLine();
			rd.close();
			log.info("sendSMS() end,returnValue="+returnValue);
			
		} catch (Exception e) {				
			e.printStackTrace();		
		} finally {
			if (connector != null) {
				connector.disconnect();
			}
		}
		return null;
	}

	public void sendMail(String subject,String text,String mailtoaddresses)throws MessagingException {
		if(mailtoaddresses!=null){		
			String[] recipients = mailtoaddresses.split(",");
			// String.split always yields at least one element, so this default is always replaced
			// by the configured list.
			Address[] last_recipients = {new InternetAddress("alarm@mail.example")};
			Properties props = new Properties();
			props.put("mail.smtp.localhost", ConfigUtil.getPropertyValue("mail_smtp_host"));
			props.put("mail.smtp.auth", ConfigUtil.getPropertyValue("mail_smtp_auth"));
			// getDefaultInstance returns the JVM-wide default session, which keeps the properties
			// from its first creation.
			Session session = Session.getDefaultInstance(props);
			session.setDebug(false);
			MimeMessage message = new MimeMessage(session);
			Transport transport =null;
			try {
				StringBuilder sendMailInfo=new StringBuilder(200);
				sendMailInfo.append("sendMail log for alex,subject=").append(subject);
				sendMailInfo.append(",mail_smtp_host=").append(ConfigUtil.getPropertyValue("mail_smtp_host"));
				sendMailInfo.append(",mail_smtp_auth=").append(ConfigUtil.getPropertyValue("mail_smtp_auth"));
				sendMailInfo.append(",mail_sender_username=").append(ConfigUtil.getPropertyValue("mail_sender_username"));
				// The password is masked in the log line.
				sendMailInfo.append(",mail_sender_pwd=").append("******");
				sendMailInfo.append(",mail_sender_address=").append(ConfigUtil.getPropertyValue("mail_sender_address"));
				sendMailInfo.append(",senttime=").append(new Date()).append(",");
				if(recipients!=null && recipients.length>0){
					sendMailInfo.append("recipients=");
					last_recipients = new InternetAddress[recipients.length];
					int i=0;
					for(String address:recipients){	
						sendMailInfo.append(address).append(",");
						last_recipients[i++] = new InternetAddress(address);

					}					
				}
				// Drops the trailing comma after the last recipient.
				sendMailInfo.deleteCharAt(sendMailInfo.length()-1);
				log.info(sendMailInfo.toString());
				message.setFrom(new InternetAddress(ConfigUtil.getPropertyValue("mail_sender_address")));
				message.addRecipients(Message.RecipientType.TO, last_recipients);
				message.setSubject(subject);
				// Mails built by sendHtmlMail start with <html>, so they go out as text/html;
				// other text is sent as plain.
				String type = text.toLowerCase().startsWith("<html>")
						? "text/html" : "text/plain";
				message.setContent(text, type + ";charset=UTF-8");
				message.setSentDate(new Date());
				message.saveChanges();
				transport = session.getTransport("smtp");
				transport.connect(ConfigUtil.getPropertyValue("mail_smtp_host"),
						ConfigUtil.getPropertyValue("mail_sender_username"),
						ConfigUtil.getPropertyValue("mail_sender_pwd"));
				transport.sendMessage(message,
						message.getAllRecipients());
			} catch (MessagingException e) {
				log.error("sendMail log error for alex,error message="+e.getMessage());					
			}catch (Exception e) {	
				e.printStackTrace();
				log.error("sendMail log error for alex,error message="+e.getMessage());	
			} finally {
				// Closes the SMTP connection whether or not sending succeeded.
				if (transport != null) {
					transport.close();
				}
			}
		}
	}
	/**
	 * Manual check that sends one alarm mail built from a sample exception.
	 */
	public static void main(String[] args) {
		AlarmTool tool = new AlarmTool("xlgamepmstat");
		tool.sendHtmlMail("结算", new Exception("xxx"));
	}
}
