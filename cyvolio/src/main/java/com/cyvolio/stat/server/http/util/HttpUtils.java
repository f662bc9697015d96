/*
 * Helpers for splitting a URL's query into a map and for formatting dates as HTTP GMT strings.
 */
package com.cyvolio.stat.server.http.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class HttpUtils {

	public static Map<String, String> splitUrlParameters(String url) {
		// Keeps everything after the first '?'; without one, indexOf gives -1, so the whole string
		// is parsed.
		url = url.substring(url.indexOf('?') + 1);
		HashMap<String, String> map = new HashMap<String, String>();
		int keyStart = 0;
		int pairEnd = url.indexOf('&', 0);
		while(true){
			// Tracing "a=1&b&c=3": a maps to 1; "b" has no '=' before the next '&' and is skipped;
			// c maps to 3. A repeated key keeps its last value.
			int equalsIndex = url.indexOf('=', keyStart);
			// pairs without '=' are skipped
			if (equalsIndex > 0 && (pairEnd < 0 || equalsIndex < pairEnd))
				map.put(url.substring(keyStart, equalsIndex), pairEnd < 0 ? url.substring(equalsIndex + 1)
						: url.substring(equalsIndex + 1, pairEnd));
			if(pairEnd < 0){
				break;
			} else{
				keyStart = pairEnd + 1;
				pairEnd = url.indexOf('&', keyStart);
			}
		}
		return map;
	}
	
	public static void main(String args[]){
		String url = "http://www.sina.com.cn/PV?a=bcd&bb=www.pv-site.example&bb=www.pv-site.example&hh=www.pv-site.example&aa=www.pv-site.example&cc=www.pv-site.example&dd=www.pv-site.example&ee=www.pv-site.example&ff=www.pv-site.example&gg=www.pv-site.example";
		long time = System.currentTimeMillis();
		for(int i = 0; i < 100000; i++){
			splitUrlParameters(url);
		}
		System.out.println("method1:" + (System.currentTimeMillis() - time));
	}
	
	/**
	 * The pattern uses English day and month names, and the time zone is set to GMT below.
	 */
	private static final SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
	static {
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	public static String formatGMTDate(Date date) {
		return format.format(date);
	}
}
