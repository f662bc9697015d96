package com.cyvolio.channel.xlhttpserver.server.http.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class HttpUtils {
	/**
	 * Parses the text after the first '?', or the whole string if there is none. A repeated key
	 * keeps its last value: "x?a=1&b=2&a=3" gives {a=3, b=2}. A pair without '=' is skipped.
	 */
	public static Map<String, String> splitUrlParameters(String url) {
		url = url.substring(url.indexOf('?') + 1);
		HashMap<String, String> map = new HashMap<String, String>();
		int keyStart = 0;
		int pairEnd = url.indexOf('&', 0);
		int equalsIndex;
		while (true) {
			if ((equalsIndex = url.indexOf('=', keyStart)) > 0 && (pairEnd < 0 || equalsIndex < pairEnd)) {
				map.put(
						url.substring(keyStart, equalsIndex),
						pairEnd < 0 ? url.substring(equalsIndex + 1) : url.substring(
								equalsIndex + 1, pairEnd));
			}
			if (pairEnd < 0) {
				break;
			}
			keyStart = pairEnd + 1;
			pairEnd = url.indexOf('&', keyStart);
		}
		return map;
	}

	public static void main(String[] args) {
		String url = "http://www.sina.com.cn/PV?a=bcd&bb=www.demo-site.example&bb=www.demo-site.example&hh=www.demo-site.example&aa=www.demo-site.example&cc=www.demo-site.example&dd=www.demo-site.example&ee=www.demo-site.example&ff=www.demo-site.example&gg=www.demo-site.example";
		long time = System.currentTimeMillis();
		for(int i =0;i<100000;i++){
			System.out.println(splitUrlParameters(url));
		}
		System.out.println("method1:"+(System.currentTimeMillis()-time));
	}
	
	// SimpleDateFormat is not thread-safe; callers come from several I/O threads
	public static synchronized String formatGMTDate(Date date){
		return format.format(date);
	}
	
	/**
	 * Locale.US keeps day and month names in English whatever the default locale is.
	 */
	private static final SimpleDateFormat format = new SimpleDateFormat(
			"EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
	
	static {
		// Static initializers run in textual order, so this block must stay after the field it
		// configures; it makes every formatted date GMT.
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
	}
	
}
