package com.cyvolio.stat.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 
 * <p>
 * Title: 日期时间辅助类
 * </p>
 * 
 */
public final class DateUtil {

	// SimpleDateFormat is not thread-safe: the methods that use these two are synchronized
	private static final DateFormat dformat_full = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	private static final DateFormat dformat_day = new SimpleDateFormat(
			"yyyy-MM-dd");

	private DateUtil() {
	}

	/**
	 * 获取日志前面的日期，格式": 2008-06-19 00:00:00"
	 * 
	 * @param times
	 * @return
	 */
	public static synchronized String getTime(long times) {
		return dformat_full.format(new Date(times));
	}

	/**
	 * 获取今天 yyyy-MM-dd
	 * 
	 * @return
	 */
	public static synchronized String today() {
		return dformat_day.format(new Date());
	}

	/**
	 * 现在的时间 yyyy-MM-dd HH:mm:ss
	 * 
	 * @return
	 */
	public static synchronized String now() {
		return dformat_full.format(new Date());
	}

	/**
	 * 获取昨天 yyyy-MM-dd
	 * 
	 * @return
	 */
	public static String yesterday() {
		return addDay(-1);

	}

	/**
	 * 获取明天 yyyy-MM-dd
	 * 
	 * @return
	 */
	public static String tomorrow() {
		return addDay(+1);
	}

	/**
	 * 获取上一周几 yyyy-MM-dd
	 * 
	 * @return
	 */
	public static String lastWeekToday() {
		return addWeek(-1);
	}

	/**
	 * 获取下一周几 yyyy-MM-dd
	 * 
	 * @return
	 */
	public static String nextWeekToday() {
		return addWeek(+1);
	}

	/**
	 * 获取上一月几 yyyy-MM-dd
	 * 
	 * @return
	 */
	public static String lastMonthToday() {
		return addMonth(-1);
	}

	public static String lastMonthToday(String day) {
		try {
			// One month back, as lastMonthToday(): 2011-03-31 gives 2011-02-28.
			return add(day, "M", -1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取下一月几 yyyy-MM-dd
	 * 
	 * @return
	 */
	public static String nextMonthToday() {
		return addMonth(+1);
	}

	/**
	 * 尝试按照yyyy-MM-dd格式分析字符串，如果分析失败则返回null
	 * 
	 * @param day
	 * @return
	 */
	public static synchronized Date getDateFrom(String day) {
		// Null, empty and unparseable input all return null.
		if (null == day || "".equals(day))
			return null;
		try {
			return dformat_day.parse(day);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 解析Date对应的字符串
	 * 
	 * @param d
	 * @return
	 */
	public static synchronized String getDateString(Date d) {
		if (d != null)
			return dformat_day.format(d);
		return null;
	}

	public static String addYear(int year) {
		try {
			return add(null, "Y", year);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String addYear(String curDate, int year) {
		try {
			return add(curDate, "Y", year);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String addMonth(int month) {
		try {
			return add(null, "M", month);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String addMonth(String curDate, int month) {
		try {
			return add(curDate, "M", month);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String addDay(int day) {
		try {
			return add(null, "D", day);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String addDay(String curDate, int day) {
		try {
			return add(curDate, "D", day);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String addWeek(int week) {
		try {
			return add(null, "W", week);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String addWeek(String curDate, int week) {
		try {
			return add(curDate, "W", week);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @param curdate
	 *            yyyy-MM-dd格式的起始日期，为空则是当天
	 * @param type
	 *            操作标志 Y有效值为年、M为月、D为天、W为周
	 * @param num
	 *            操作的数量
	 * @throws ParseException
	 */
	public static synchronized String add(String curdate, String type, int num)
			throws ParseException {
		Calendar calendar = Calendar.getInstance();
		// A null or empty date starts from the current moment; only the day part is formatted.
		if (curdate != null && !"".equals(curdate)) {
			calendar.setTime(dformat_day.parse(curdate));
		}
		// Type is case-insensitive; any other value returns the start date unchanged.
		if ("Y".equalsIgnoreCase(type)) {
			calendar.add(Calendar.YEAR, num);
		} else if ("M".equalsIgnoreCase(type)) {
			// Adding months clamps to the month's last day: 2011-01-31 plus one month gives
			// 2011-02-28.
			calendar.add(Calendar.MONTH, num);
		} else if ("D".equalsIgnoreCase(type)) {
			// Adding to DAY_OF_YEAR carries across year boundaries, e.g. 2011-12-31 plus 1 gives
			// 2012-01-01.
			calendar.add(Calendar.DAY_OF_YEAR, num);
		} else if ("W".equalsIgnoreCase(type)) {
			calendar.add(Calendar.WEEK_OF_YEAR, num);
		}
		return dformat_day.format(calendar.getTime());
	}

	/**
	 * 由毫秒数换算成天
	 * 
	 * @param times
	 * @return
	 */
	public static int getDaysFromMicrosecond(long times) {
		// The input is taken as milliseconds and truncated toward zero: 86,400,000 gives 1 and
		// 129,600,000 (1.5 days) also gives 1.
		return (int) (times / 1000 / 3600 / 24);
	}

	/**
	 * 两个yyyy-MM-dd 格式日期相差多少天
	 * 
	 * @param date1
	 * @param date2
	 * @return
	 */
	public static int getDaysBetweenTwoDate(String date1, String date2) {
		// Empty or unparseable input turns into null, which makes the result 0.
		return getDaysBetweenTwoDate(getDateFrom(date1), getDateFrom(date2));
	}

	/**
	 * 两个yyyy-MM-dd 格式日期相差多少天
	 * 
	 * @param date1
	 * @param date2
	 * @return
	 */
	public static int getDaysBetweenTwoDate(Date date1, Date date2) {
		if (date1 != null && date2 != null) {
			// on local clock time, so a day shortened by a daylight-saving change still counts
			TimeZone zone = TimeZone.getDefault();
			int days = getDaysFromMicrosecond(date1.getTime() + zone.getOffset(date1.getTime())
					- date2.getTime() - zone.getOffset(date2.getTime()));
			// The absolute value makes the argument order irrelevant.
			return Math.abs(days);
		} else {
			return 0;
		}
	}

	/**
	 * 计算两个yyyy-MM-dd格式之间的天数, 负数表示第一个日期在第二个日期之前的天数
	 * 
	 * @param date1
	 *            要减的日期，为空则是当天
	 * @param date2
	 *            被减的日期，为空则是当天
	 * @return result 天数
	 */
	public static int subtractDate(String date1, String date2) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String now = sdf.format(new Date());
			// Only null means today; an empty string fails to parse and comes out as a
			// RuntimeException.
			date1 = (date1 == null) ? now : date1;
			date2 = (date2 == null) ? now : date2;
			long result = (sdf.parse(date1).getTime() - sdf.parse(date2)
					.getTime());
			// The sign is kept: subtractDate("2011-08-01", "2011-08-07") gives -6.
			// both are midnights: rounding keeps a day shortened by a daylight-saving change
			result = Math.round(result / (1000.0 * 60 * 60 * 24));
			return (int) result;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * <p>
	 * 功能描述：将给定的日期，按照指定的格式化规范，格式化为字符串<br>
	 * </p>
	 * 
	 * @param myDate
	 * @param strFormat
	 * @return
	 */
	public static String formatDate(String myDate, String strFormat) {
		SimpleDateFormat sdf = new SimpleDateFormat(strFormat);
		String sDate = new String(myDate);
		try {
			// Parsing then formatting pads the fields, e.g. "2011-8-1" becomes "2011-08-01"; if
			// parsing fails, the input string comes back unchanged.
			sDate = sdf.format(sdf.parse(myDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return sDate;
	}

	/**
	 * 参数为yyyy-MM-dd格式的日期，返回该日期是当年的第几周（周一为一周的第一天），解析失败时按当天计算
	 * 
	 * @param strDate
	 * @return
	 */
	public static int getWeekNumOfYearDay(String strDate) {
		Calendar calendar = Calendar.getInstance();
		// 设置周一为一周的第一天
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date();
		try {
			// On a parse failure the current date is kept.
			curDate = format.parse(strDate);
		} catch (ParseException e) {
		}
		calendar.setTime(curDate);
		int iWeekNum = calendar.get(Calendar.WEEK_OF_YEAR);
		return iWeekNum;
	}

	/**
	 * 输入年份 和 周 返回改周的周一的yyyy-MM-dd格式的日期
	 * 
	 * @param yearNum
	 *            年份
	 * @param weekNum
	 *            该年的第几周
	 * @return
	 */
	public static String getYearWeekFirstDay(int yearNum, int weekNum) {
		// Unlike getWeekNumOfYearDay, the first day of the week is left at the default locale's
		// setting.
		Calendar cal = Calendar.getInstance();
		// 获取指定的yearNum年
		cal.set(Calendar.YEAR, yearNum);
		// 获取指定的weekNum周
		cal.set(Calendar.WEEK_OF_YEAR, weekNum);
		// 获取指定周的周一
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

		// the year of that day, which for the first or last week may be the one before or after
		String tempYear = Integer.toString(cal.get(Calendar.YEAR));
		// 月份要加1
		String tempMonth = Integer.toString(cal.get(Calendar.MONTH) + 1);
		String tempDay = Integer.toString(cal.get(Calendar.DATE));

		// Month and day are not zero-padded here; formatDate pads them.
		String tempDate = tempYear + "-" + tempMonth + "-" + tempDay;

		return formatDate(tempDate, "yyyy-MM-dd");
	}

	/**
	 * 输入年份 和 周 返回改周的周日的yyyy-MM-dd格式的日期
	 * 
	 * @param yearNum
	 *            年份
	 * @param weekNum
	 *            该年的第几周
	 * @return
	 */
	public static String getYearWeekEndDay(int yearNum, int weekNum) {
		Calendar cal = Calendar.getInstance();
		// 获取指定的yearNum年
		cal.set(Calendar.YEAR, yearNum);
		// 获取指定的WEEK+1周 通 常的日历是从周日开始的,SUNDAY周日
		cal.set(Calendar.WEEK_OF_YEAR, weekNum + 1);
		// 获取该周的周日
		cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

		// the year of that day, which for the first or last week may be the one before or after
		String tempYear = Integer.toString(cal.get(Calendar.YEAR));
		// 月份要加1
		String tempMonth = Integer.toString(cal.get(Calendar.MONTH) + 1);
		String tempDay = Integer.toString(cal.get(Calendar.DATE));

		String tempDate = tempYear + "-" + tempMonth + "-" + tempDay;
		return formatDate(tempDate, "yyyy-MM-dd");
	}

	/**
	 * <p>
	 * 功能描述：输入日期，返回日期为星期几<br>
	 * </p>
	 * 
	 * @param date
	 *            日期
	 * @param format
	 *            格式化串，如：yyyy-MM-dd
	 * @return 星期几，数字；其中0表示星期天，1表示星期一，2表示星期二，以此类推；如果传入的数据无法解析，则按当天计算
	 */
	public static int dayForWeek(String date, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Calendar c = Calendar.getInstance();
		try {
			// On a parse failure c stays at the current time.
			c.setTime(sdf.parse(date));
		} catch (ParseException e) {
		}
		/*
		 * 将返回结果减一，使星期天为0、星期一为1
		 */
		int dayForWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
		return dayForWeek;
	}

	/**
	 * 输入一个日期，获得本周的第一天和最后一天
	 * 
	 * @param currentDate
	 *            yyyy-MM-dd格式的当前日期
	 * @return 本周的第一天和最后一天的日期yyyy-MM-dd 为元素的数组，第一个为第一天，第二个为最后一天
	 */
	public static synchronized String[] getCurrentWeekFirstAndLastDates(String currentDate) {
		// 获得当前日期是这周的第几天
		Calendar calendar = Calendar.getInstance();
		try {
			Date today = dformat_day.parse(currentDate);
			calendar.setTime(today);
			int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

			// 计算到星期一要减去的天数
			int diff = (dayOfWeek - Calendar.MONDAY + 7) % 7;

			String[] dayStrings = new String[2];
			dayStrings[0] = add(currentDate, "D", -diff);
			// Monday plus 6 days is the Sunday closing the same week.
			dayStrings[1] = add(currentDate, "D", (6 - diff));
			return dayStrings;
		} catch (ParseException e) {
			e.printStackTrace();
			// An unparseable date returns null instead of an array.
			return null;
		}
	}

	/**
	 * 
	 * <p>
	 * 功能描述：判断指定的字符串是否是一个日历字符串<br>
	 * </p>
	 * 
	 * @param date
	 * @return
	 */
	public static boolean isDate(String date) {
		if (StringUtil.isNotEmpty(date)) {
			try {
				// strict, so that month 13 or February 30 is no date
				DateFormat strict = new SimpleDateFormat("yyyy-MM-dd");
				strict.setLenient(false);
				Date test = strict.parse(date);
				return test != null;
			} catch (ParseException e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * 
	 * <p>
	 * 功能描述：判断指定的字符串是否是一个有效的时间段，小时的范围是00~23，不足2位要以0补齐<br>
	 * </p>
	 * 
	 * @param hour
	 * @return
	 */
	public static boolean isHour(String hour) {
		// Exactly two characters are required, so "7" fails and "07" passes.
		if (StringUtil.isNotEmpty(hour) && hour.length() == 2) {
			try {
				int h = Integer.parseInt(hour);
				if (h < 0 || h > 23)
					return false;
				return true;
			} catch (NumberFormatException e) {
			}
		}
		return false;
	}

	public static void main(String[] args) {
		// 2011-08-01 is a Monday and 2011-08-07 the following Sunday; with Monday-first weeks both
		// print the same week number.
		System.out.println(DateUtil.getWeekNumOfYearDay("2011-08-01"));
		System.out.println(DateUtil.getWeekNumOfYearDay("2011-08-07"));
	}

}
