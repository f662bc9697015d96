package com.cyvolio.stat.util.net;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Http 响应接口
 */
public interface HttpResponse {

	/**
	 * 设置状态码
	 * @param code 状态码
	 */
	public void setStatus(int code);
	
	/**
	 * 写入 contentType 值
	 * @param contentType 要写入的contentType值
	 */
	public void setContentType(String contentType)  ;
	
	/**
	 * 写入响应信息，key是关键字，value 是值
	 * @param key 关键字
	 * @param value 值
	 */
	public void setHeader(String key, String value);
	
	public void setContentLength(int length);
	
	/**
	 * In HttpResponseImp each call replaces the body held so far rather than appending to it.
	 */
	public void doWrite(ByteBuffer data) throws IOException;
	
	public void addCookie(HttpCookie httpCookie);
	
	/**
	 * The flag is only stored here and read back through isServerClose.
	 */
	public void setServerClose(boolean serverClose);
	
	public boolean isServerClose();

}
