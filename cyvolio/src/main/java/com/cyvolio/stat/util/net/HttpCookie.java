package com.cyvolio.stat.util.net;

/**
 * A cookie that an adapter reads from a request or adds to a response. Both HTTP servers write
 * it into one Set-Cookie header; maxAge is in seconds from now.
 */
public class HttpCookie {

	private final String name;

	private final String value;

	private String domain;

	private String path;

	private int maxAge;

	private int version;

	private String comment;

	public HttpCookie(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getMaxAge() {
		return maxAge;
	}

	public void setMaxAge(int maxAge) {
		this.maxAge = maxAge;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getComment() {
		return comment;
	}
}
