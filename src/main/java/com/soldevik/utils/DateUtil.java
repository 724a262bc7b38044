/*
 * Parses, formats and does arithmetic on date and time strings, mostly by guessing a
 * SimpleDateFormat pattern from the string's trimmed length. getDateTimePattern feeds the
 * one-argument parseDate, which most other methods call before shifting a Calendar or subtracting
 * epoch milliseconds and formatting the result back. Parse failures are printed and turned into
 * null, and callers map that null to an empty string, the unchanged input, or zero. A new
 * SimpleDateFormat is made per call, so no formatter is shared between threads.
 */
package com.soldevik.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 说明：该类提供对时间、日期的格式和计算
 */
public class DateUtil {

	/**
	 * 说明：获取日期格式字符串
	 * 
	 * @param datetime 日期字符串
	 * @return 日期模式
	 */
	public static String getDateTimePattern(String datetime) {

		// Lengths other than 6, 8, 10, 14 and 19, and a null input, all fall through to the empty
		// pattern.
		String ret = "";
		if (datetime != null) {
			if (datetime.trim().length() == 6) {
				ret = "HHmmss";
			} else if (datetime.trim().length() == 8) {
				// An 8-character string is ambiguous, so the colon count from
				// StringUtil.countSeparator decides: two colons, as in a value like 12:30:45, mean
				// a time, otherwise eight digits mean a date.
				if (StringUtil.countSeparator(datetime, ":") == 2) {
					ret = "HH:mm:ss";
				} else {
					ret = "yyyyMMdd";
				}
			} else if (datetime.trim().length() == 10) {
				ret = "yyyy-MM-dd";
			} else if (datetime.trim().length() == 14) {
				ret = "yyyyMMddHHmmss";
			} else if (datetime.trim().length() == 19) {
				ret = "yyyy-MM-dd HH:mm:ss";
			}
			return ret;
		} else {
			return ret;
		}
	}

	/**
	 * 说明：日期字符串转换为日期对象
	 * 
	 * @param dateStr 日期字符串
	 * @param pattern 日期模式字串
	 * @return 返回转换后的日期对象
	 */
	public static Date parseDate(String dateStr, String pattern) {
		Date ret = null;
		try {
			// Null or blank input returns null without building a formatter.
			if (dateStr != null && dateStr.trim().length() > 0) {
				SimpleDateFormat DATEFORMAT = new SimpleDateFormat(pattern);
				ret = DATEFORMAT.parse(dateStr);
			}
		} catch (Exception e) {
			System.out.println("dateStr=" + dateStr + ",pattern=" + pattern);
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 说明：日期字符串转换为日期对象，日期模式为自动判断
	 * 
	 * @param dateStr 日期字符串
	 * @return 返回转换后的日期对象
	 */
	public static Date parseDate(String dateStr) {
		Date ret = null;
		if (dateStr != null) {
			// The guessed pattern may be empty when the length matches no known form.
			String pattern = DateUtil.getDateTimePattern(dateStr);
			ret = DateUtil.parseDate(dateStr, pattern);
		}
		return ret;
	}

	/**
	 * 说明：日期格式化，把Date格式日期 转换为特定格式日期.
	 * 
	 * @param date 日期对象
	 * @param pattern 日期模式
	 * @return 字符串
	 */
	public static String formatDate(java.util.Date date, String pattern) {
		SimpleDateFormat DATEFORMAT = new SimpleDateFormat(pattern);
		String retv = DATEFORMAT.format(date);
		return retv;
	}

	/**
	 * 说明：日期格式化，把特定格式日期转 换为特定格式日期.
	 * 
	 * @param date 日期字符串
	 * @param sPattern 日期旧格式
	 * @param aPattern 日期新格式
	 * @return 字符串
	 */
	public static String formatDate(String date, String sPattern, String aPattern) {
		String ret = "";
		Date dt = DateUtil.parseDate(date, sPattern);
		// Repeats the same parse up to five more times while the result is still null.
		for (int i = 0; i < 5 && dt == null; i++) {
			dt = DateUtil.parseDate(date, sPattern);
		}
		// If no parse succeeded the caller gets an empty string.
		if (dt != null) {
			ret = DateUtil.formatDate(dt, aPattern);
		}
		return ret;
	}

	/**
	 * 说明：日期格式化，把自动判断的日期格式转换为新格式日期. 日期模式为自动判断
	 * 
	 * @param date 日期字符串
	 * @param aPattern 日期新格式
	 * @return 字符串
	 */
	public static String formatDate(String date, String aPattern) {
		// Starting from the input means an unparseable string is returned unchanged, while null or
		// blank input gives an empty string.
		String ret = date;
		try {
			if (date != null && date.trim().length() > 0) {
				Date dt = DateUtil.parseDate(date);
				for (int i = 0; i < 5 && dt == null; i++) {
					dt = DateUtil.parseDate(date);
				}
				if (dt != null) {
					ret = DateUtil.formatDate(dt, aPattern);
				}
			} else {
				ret = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 说明：获取当前日期时间
	 * 
	 * @param pattern 日期模式
	 * @return 字符串
	 */
	public static String getCurrDateTime(String pattern) {
		return DateUtil.formatDate(new java.util.Date(), pattern);
	}

	/**
	 * 说明：获取当前日期时间，固定日期模式为yyyyMMddHHmmss
	 * 
	 * @return 字符串
	 */
	public static String getCurrDateTime() {
		return DateUtil.formatDate(new java.util.Date(), "yyyyMMddHHmmss");
	}

	/**
	 * 说明：获取当前日期，固定日期模式为yyyyMMdd
	 * 
	 * @return 字符串 YYYYMMDD
	 */
	public static String getCurrDate() {
		return DateUtil.formatDate(new java.util.Date(), "yyyyMMdd");
	}

	/**
	 * 说明：获取当前时间，固定日期模式为HHmmss
	 * 
	 * @return 字符串
	 */
	public static String getCurrTime() {
		return DateUtil.formatDate(new java.util.Date(), "HHmmss");
	}

	/**
	 * 说明：日期间隔计算
	 * 
	 * @param day1 起始日期
	 * @param day2 终止日期
	 * @return 返回间隔的毫秒数
	 */
	public static long betweenTwoDaysForlong(String day1, String day2) {
		long result = 0L;
		try {

			java.util.Date date1 = parseDate(day1);
			java.util.Date date2 = parseDate(day2);
			// The absolute value makes the order of the two arguments irrelevant; if either string
			// fails to parse, the exception is caught and 0 is returned.
			result = Math.abs(date1.getTime() - date2.getTime());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static long betweenTwoDaysForlongA(String day1, String day2) {
		long result = 0L;
		try {

			java.util.Date date1 = parseDate(day1);
			java.util.Date date2 = parseDate(day2);
			// Signed result: positive when day1 is later than day2.
			result = date1.getTime() - date2.getTime();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String betweenTwoDays(String day1, String day2) {
		// Whole days are truncated, so a 36-hour gap gives 1; 86400 * 1000 is 86,400,000 and fits
		// in an int.
		int num = (int) (DateUtil.betweenTwoDaysForlong(day1, day2) / (86400 * 1000));
		return String.valueOf(Math.abs(num));
	}

	public static String betweenTwoHours(String time1, String time2) {
		// Hours are truncated the same way, so 90 minutes gives 1.
		int num = (int) (DateUtil.betweenTwoDaysForlong(time1, time2) / (3600 * 1000));
		return String.valueOf(Math.abs(num));
	}

	// 根据生日计算年龄
	public static String calculateAge(String birthdayStr) {
		if (birthdayStr != null) {
			java.util.Date birthday = parseDate(birthdayStr);
			if (birthday != null) {
				Calendar calendar = Calendar.getInstance();
				int year1 = calendar.get(Calendar.YEAR);
				int month1 = calendar.get(Calendar.MONTH);
				int date1 = calendar.get(Calendar.DATE);
				calendar.setTime(birthday);
				int year2 = calendar.get(Calendar.YEAR);
				int month2 = calendar.get(Calendar.MONTH);
				int date2 = calendar.get(Calendar.DATE);
				// The raw year difference is reduced by one if this year's birthday has not yet
				// come. Example: years differ by 30, today is the 10th and the birthday is the
				// 20th of the same month, so the age is 29.
				int age = year1 - year2;
				if (month1 < month2) {
					age--;
				} else if (month1 == month2) {
					if (date1 < date2) {
						age--;
					}
				}
				return String.valueOf(age);
			}
		}
		return "";
	}

	/**
	 * 说明：日期加上几天得到新的日期 ,返回格式为传入的格式
	 * 
	 * @param date 日期串
	 * @param days 整数 要加的天数
	 */
	public static String dateAdd(String date, int days) {
		try {
			// The output uses the input's own pattern, so a 10-character yyyy-MM-dd input comes
			// back in the same form.
			String pattern = getDateTimePattern(date);
			Date ds = DateUtil.parseDate(date);
			for (int i = 0; i < 5 && ds == null; i++) {
				ds = DateUtil.parseDate(date);
			}
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime(ds);
			// Adding to DAY_OF_YEAR rolls over month and year ends, and a negative count goes
			// backwards.
			calendar.add(GregorianCalendar.DAY_OF_YEAR, days);

			return DateUtil.formatDate(calendar.getTime(), pattern);
		} catch (Exception e) {
			// A string that never parses ends up here, so the method returns an empty string.
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 说明：日期加上几天得到新的日期
	 * 
	 * @param date 日期串
	 * @param days 整数 要加的天数
	 * @param pattern 返回的日期模式
	 */
	public static String dateAdd(String date, int days, String pattern) {
		try {
			Date ds = DateUtil.parseDate(date);
			for (int i = 0; i < 5 && ds == null; i++) {
				ds = DateUtil.parseDate(date);
			}
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime(ds);
			calendar.add(GregorianCalendar.DAY_OF_YEAR, days);

			return DateUtil.formatDate(calendar.getTime(), pattern);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 说明：日期加上几小时得到新的日期 ,返回格式为传入的格式
	 * 
	 * @param datetime 日期串
	 * @param hours 整数 要加的小时数
	 */
	public static String hourAdd(String datetime, int hours) {
		try {
			String pattern = getDateTimePattern(datetime);
			// Reuses the three-argument form with the detected pattern, keeping the input format.
			return hourAdd(datetime, hours, pattern);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 说明：日期加上几小时得到新的日期
	 * 
	 * @param datetime 日期串
	 * @param hours 整数 要加的小时数
	 * @param pattern 返回的日期模式
	 */
	public static String hourAdd(String datetime, int hours, String pattern) {
		try {
			Date ds = DateUtil.parseDate(datetime);
			for (int i = 0; i < 5 && ds == null; i++) {
				ds = DateUtil.parseDate(datetime);
			}
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime(ds);
			// Hours past midnight carry into the next day, so adding 3 to 23:00 gives 02:00 on the
			// following date.
			calendar.add(GregorianCalendar.HOUR_OF_DAY, hours);

			return DateUtil.formatDate(calendar.getTime(), pattern);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	// 返回星期几，星期一为1，星期日为7
	public static int getWeekDay(String date) {
		Date ds = DateUtil.parseDate(date);
		for (int i = 0; i < 5 && ds == null; i++) {
			ds = DateUtil.parseDate(date);
		}
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(ds);
		int weekday = calendar.get(Calendar.DAY_OF_WEEK);
		// Calendar numbers Sunday as 1 through Saturday as 7; this switch shifts that to Monday as
		// 1 and Sunday as 7.
		switch (weekday) {
			case 1:
				return 7;
			case 2:
				return 1;
			case 3:
				return 2;
			case 4:
				return 3;
			case 5:
				return 4;
			case 6:
				return 5;
			case 7:
				return 6;
		}
		return 0;
	}
}
