/*
 * Turns times into display strings. Most methods take a Unix timestamp in seconds as a decimal
 * string, multiply it by 1000 and format it with a SimpleDateFormat in the default time zone. The
 * relative-time methods compare that instant with the current clock and pick a phrase. Several
 * methods reuse the shared static formatters, and the last three methods only delegate to ones
 * above.
 */
package com.quarivio.client.shaishufang.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

	/**
	 * Millisecond spans: minutes is 60,000, and months assumes 31 days, so years is 372 days.
	 * getCnTimeDescription and getCommentDateFormat declare locals with these names instead of
	 * reading them.
	 */
	public static final long minutes = 1000 * 60;
	public static final long hours = minutes * 60;
	public static final long days = hours * 24;
	public static final long months = days * 31;
	public static final long years = months * 12;
	/**
	 * These formatters are static and shared. SimpleDateFormat keeps working state while it runs,
	 * so concurrent calls from several threads need their own instances or outside locking.
	 */
	public static SimpleDateFormat dfOut3 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

	public static SimpleDateFormat Y_M_D_H_m = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());
	public static SimpleDateFormat MM_DD_HH_mm = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
	public static SimpleDateFormat HH_mm = new SimpleDateFormat("HH:mm", Locale.getDefault());
	public static SimpleDateFormat YYYY_MM_DD = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

	public static String getPrivateMessageTime(String siDate) {
		// Long.parseLong throws NumberFormatException on null or non-numeric input, and
		// DateFormat.format(Object) accepts the Long as milliseconds.
		Long time = Long.parseLong(siDate) * 1000;

		SimpleDateFormat sDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		return sDateFormat.format(time);

	}

	/**
	 * 年月日
	 */
	public static String getYearMonthDay(String siDate) {
		Long time = Long.parseLong(siDate) * 1000;

		return YYYY_MM_DD.format(time);

	}

	/** 输入的参数是以S为单位的时间戳 */
	public static String getTrendShareTime(int siDate) {
		// The L suffix keeps the product in long: 3,000,000 seconds times 1000 is 3,000,000,000,
		// past the int maximum of 2,147,483,647.
		Long time = siDate * 1000L;
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy/MM/dd  HH:mm", Locale.getDefault());
		return sDateFormat.format(time);

	}

	/** 显示动态的时间的描述 */
	public static String getCnTimeDescription(String date) {
		String cnDes = "";
		if (date == null || date.equals("")) {
			return cnDes;
		}
		long time = Long.parseLong(date);
		Date now = null;
		try {
			now = new Date(time * 1000);
		} catch (Exception e) {
			return cnDes;
		}
		Date d2 = new Date();
		long diff = d2.getTime() - now.getTime();
		long minutes = diff / (60 * 1000);
		long hours = diff / (60 * 60 * 1000);
		long days = diff / (60 * 60 * 1000 * 24);
		// 60L forces long math, because 31 days in milliseconds is 2,678,400,000, which would
		// overflow int. The spans above stay under the int limit.
		long months = diff / (60L * 60 * 1000 * 24 * 31);
		long years = diff / (60L * 60 * 1000 * 24 * 31 * 12);

		// Checks the largest whole unit first. For example, 40 days gives months 1 and "1个月前", and
		// 90 minutes gives "1小时前". Five minutes or less, or a time in the future, gives "刚刚".
		if (years > 0) {
			cnDes = years + "年前";
		} else if (months > 0) {
			cnDes = months + "个月前";
		} else if (days > 0) {
			cnDes = days + "天前";
		} else if (hours > 0) {
			cnDes = hours + "小时前";
		} else if (minutes > 5) {
			cnDes = minutes + "分钟前";
		} else {
			cnDes = "刚刚";
		}

		return cnDes;
	}

	/**
	 * The overloads turn an int into its decimal string and set viewable to false.
	 */
	public static String getTimeLineTimeDescription(int type_date) {
		return getTimeLineTimeDescription(type_date + "", false);
	}

	public static String getTimeLineTimeDescription(String type_date) {
		return getTimeLineTimeDescription(type_date, false);
	}

	public static String getTimeLineTimeDescription(int type_date, boolean viewable) {
		return getTimeLineTimeDescription(type_date + "", viewable);
	}

	/**
	 * 动态时间的描述，viewable 为 true 时加上“更新”字样。
	 * 
	 * @param type_date 以秒为单位的时间戳
	 * @return
	 */
	public static String getTimeLineTimeDescription(String type_date, boolean viewable) {
		String cnDes = "";
		if (type_date == null || type_date.equals("")) {
			return cnDes;
		}
		long type_time = Long.parseLong(type_date);
		Calendar typeCal = Calendar.getInstance();
		typeCal.setTimeInMillis(type_time * 1000);
		Calendar calendar = Calendar.getInstance();

		// Differences are taken per calendar field, not from elapsed time. 10:50 to 11:10 on one
		// day gives hourDiff 1 and "1小时前", and 23:50 yesterday shows "昨天23:50" even ten minutes
		// later. Any time in the previous calendar year shows the full date.
		int monthDiff = calendar.get(Calendar.MONTH) - typeCal.get(Calendar.MONTH);
		int yearDiff = calendar.get(Calendar.YEAR) - typeCal.get(Calendar.YEAR);

		int dayDiff = calendar.get(Calendar.DAY_OF_MONTH) - typeCal.get(Calendar.DAY_OF_MONTH);
		int hourDiff = calendar.get(Calendar.HOUR_OF_DAY) - typeCal.get(Calendar.HOUR_OF_DAY);
		int minuteDiff = calendar.get(Calendar.MINUTE) - typeCal.get(Calendar.MINUTE);

		if (yearDiff > 0) {
			cnDes = YYYY_MM_DD.format(new Date(type_time * 1000));
		} else if (monthDiff > 0 || dayDiff > 1) {
			cnDes = MM_DD_HH_mm.format(new Date(type_time * 1000));
		} else if (dayDiff > 0) {
			cnDes = "昨天" + HH_mm.format(new Date(type_time * 1000));
		} else if (hourDiff > 0) {
			cnDes = hourDiff + "小时前";
		} else if (minuteDiff > 0) {
			cnDes = minuteDiff + "分钟前";
		} else {
			cnDes = "刚刚";
		}

		// Turns "刚刚" into "刚刚更新" and puts "更新于" before every other result.
		if (viewable) {
			if (cnDes.equals("刚刚")) {
				cnDes = "刚刚更新";
			} else {
				cnDes = "更新于" + cnDes;
			}
		}

		return cnDes;
	}

	/**
	 * 订单时间
	 * 
	 * @param siDate
	 * @return
	 */
	public static String getOrderTime(String siDate) {
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Long date = Long.parseLong(siDate) * 1000;
		return dateformat.format(date);
	}

	/**
	 * 显示评论的时间
	 */
	public static String getCommentDateFormat(String date) {
		String cnDes = "";
		try {
			Date now = null;
			// Takes a "yyyy-MM-dd HH:mm" string rather than seconds. A gap of a day or more shows
			// the date, and a string that fails to parse is returned unchanged.
			now = dfOut3.parse(date);
			Date d2 = new Date();
			long diff = d2.getTime() - now.getTime();
			long minutes = diff / (60 * 1000);
			long hours = diff / (60 * 60 * 1000);
			long days = diff / (60 * 60 * 1000 * 24);
			long months = diff / (60L * 60 * 1000 * 24 * 31);
			long years = diff / (60L * 60 * 1000 * 24 * 31 * 12);

			if (years > 0) {
				cnDes = MM_DD_HH_mm.format(now);
			} else if (months > 0) {
				cnDes = MM_DD_HH_mm.format(now);
			} else if (days > 0) {
				cnDes = MM_DD_HH_mm.format(now);
			} else if (hours > 0) {
				cnDes = hours + "小时前";
			} else if (minutes > 0) {
				cnDes = minutes + "分钟前";
			} else {
				cnDes = "刚才";
			}

		} catch (ParseException e) {
			e.printStackTrace();
			cnDes = date;
		}

		return cnDes;

	}

	/**
	 * 格式化时间
	 * 
	 * @param times
	 *            以秒为单位的时间戳
	 * @return yyyy年MM月dd日 HH:mm
	 */
	public static String getFormatDate(String times) {
		String cnDes = "";
		if (times == null || times.equals("")) {
			return cnDes;
		}
		long timeMics = Long.parseLong(times);
		timeMics = timeMics * 1000;
		Date now = null;
		try {
			now = new Date(timeMics);
		} catch (Exception e) {
			return cnDes;
		}
		cnDes = Y_M_D_H_m.format(now);

		return cnDes;
	}

	public static long dateToStamp(String s) {
		// Returns milliseconds for a "yyyy-MM-dd HH:mm:ss" string, unlike the seconds the other
		// methods take.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date date = null;
		try {
			date = sdf.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long ts = date.getTime();
		return ts;
	}

	public static String getOrderListTime(String orderTime) {
		// Drops everything from the last colon, so "12:30:45" becomes "12:30". Input without a
		// colon makes substring(0, -1) throw.
		return orderTime.substring(0, orderTime.lastIndexOf(":"));
	}

	/** Whether the time (seconds) falls on today's date. */
	public static boolean ifToDay(String siDate) {
		return ifSameDay(siDate, String.valueOf(System.currentTimeMillis() / 1000));
	}

	/** Whether two times (seconds) fall on the same date. */
	public static boolean ifSameDay(String siDate1, String siDate2) {
		// Compares the yyyy-MM-dd texts in the default time zone, so "same day" means the same
		// local calendar date, not a 24-hour window.
		return YYYY_MM_DD.format(Long.parseLong(siDate1) * 1000).equals(YYYY_MM_DD.format(Long.parseLong(siDate2) * 1000));
	}

	/** How long ago the time (seconds) was, as in getCnTimeDescription. */
	public static String getTimeOffset(String siDate) {
		return getCnTimeDescription(siDate);
	}

	/** As getTimeLineTimeDescription, for a time in seconds. */
	public static String getTimeOffset2(String siDate) {
		return getTimeLineTimeDescription(siDate);
	}

	/** The time (seconds) of a private message as "MM-dd HH:mm". */
	public static String getTimeDesc(String siDate) {
		return getPrivateMessageTime(siDate);
	}
}
